/**
 * Routes each incoming server packet to a module handler chosen by bits 16–23 of its command word.
 * Each handler gets the full command and the packet positioned after the command word. A few
 * modules only have their singleton created, without any handler call. An exception from any
 * handler is caught and logged with the module number, so one bad packet does not stop the caller.
 * The last command read is kept in a static field.
 */
public final class CommandRouter {
	
	private static CommandRouter instance = null;
	
	private static int nCmd = 0;
		
	public static CommandRouter getInstance() {
		return instance == null ? (instance = new CommandRouter()) : instance;
	}

	/**
	 * Reads a short that is not used, then the int command word.
	 */
	public static void dispatch(ByteStream packet) {
		packet.readShort();
		nCmd = packet.readInt();
		try {
			// 高 16 位为模块号
			switch ((byte) (nCmd >> 16)) {
			case 1:
				LoginController.getInstance().onPacket(nCmd, packet);
				break;
			case 2:
				UiManager.getInstance().handleServerCommand(nCmd, packet);
				break;
			case 3:
				TileMap2D.getInstance().dispatchServerMessage(nCmd, packet);
				break;
			case 4:
				ActorManager.getInstance().handlePacket(nCmd, packet);
				break;
			case 5:
				//聊天气泡
				ChatOverlay.getInstance();
				ChatOverlay.dispatch(nCmd, packet);
				break;
			case 6:
				MailDraft.getInstance().onMessage(nCmd, packet);
				break;
			case 8:
				AccountMenu.getInstance();
				AccountMenu.handleEvent(nCmd, packet);
				break;
			case 9:
				PackController.getInstance().handlePacket(nCmd, packet);
				break;
			case 11:
				MarketActionHandler.getInstance();
				MarketActionHandler.handleResponse(nCmd,packet);
				break;
			case 12:
				ItemMenuHandler.getInstance().handlePacket(nCmd, packet);
				break;
			case 13:
				AnimationController.getInstance().onServerPacket(nCmd, packet);
				break;
			case 14:
				TeamController.getInstance();
				TeamController.handleTeamPacket(nCmd, packet);
				break;
			case 15:
				MessageHandler.getInstance().handlePacketAction(nCmd, packet);
				break;
			case 16:
				MapLayer.getInstance().onNpcPacket(nCmd, packet);
				break;
			case 17:
				TaskMenu.getInstance();
				TaskMenu.handleMenuCommand(nCmd);
				break;
			case 18:
				PacketHandler.getInstance().onPacket(nCmd, packet);
				break;
			case 19:
				ExchangeManager.getInstance().handleNetMessage(nCmd, packet);
				break;
			case 20:
				ItemActionHandler.getInstance();
				ItemActionHandler.dispatchEvent(nCmd, packet);
				break;
			case 35:
				PostComposer.getInstance();
				PostComposer.onTextEntered(nCmd, packet);
				break;
			case 24:
				ProfileForm.getInstance();
				ProfileForm.onResult(nCmd, packet);
				break;
			case 25:
				ShopController.getInstance().onMessage(nCmd, packet);
				break;
			// Modules 127, 37 and 39 only create their singletons; nothing more is read from the
			// packet.
			case 127:
				StateHolder.getInstance();
				break;
			case 22:
				MicroblogController.getInstance().onEvent(nCmd, packet);
				break;
			case 23:
				GamePacketHandler.getInstance().handlePacket(nCmd, packet);
				break;
			case 32:
				ShopHandler.getInstance();
				ShopHandler.dispatchPacket(nCmd, packet);
				break;
			case 37:
				Tool.getInstance();
			    break;
			case 38:
				FormDialogs.getInstance();
				FormDialogs.applyResult(nCmd,packet);
				break;
			case 39:
				DialogController.getInstance();
				break;
			// Unknown modules are ignored without reading the rest of the packet.
			default:
				return;
			}
		} catch (Exception e) {
			// nCmd is static so the failing module can still be logged here.
			Draw.printLineDebug("getType(nCmd)=" + (byte) (nCmd >> 16));
			e.printStackTrace();
		}
	}

}
