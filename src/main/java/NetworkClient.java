/*
 * Keeps one socket session to the game server and moves packets both ways through two queues.
 * Outgoing packets are framed, given a sequence number and byte-transformed when they are queued;
 * flushOutgoing opens the socket on demand and writes the queue in order. A ReceiverThread is
 * created on connect, and readPackets, reachable through readFrom, appends each inbound frame body
 * to inQueue; processIncoming hands those bodies to CommandRouter.dispatch. The sequence counter
 * and session key are shared by every encode and are cleared by close2. A failed connect or read
 * closes the socket and resets the game scene, menus and dialogs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Canvas;

/**
 * <code>NetworkClient</code>服务器网络连接
 */
public final class NetworkClient {

	/**
	 * Static and shared by the singleton; null means disconnected, and flushOutgoing reconnects
	 * when it finds null here.
	 */
	private static SocketConnection connection = null;

	private static NetworkClient instance = null;

	private DataInputStream input = null;
	private DataOutputStream output = null;
	private Vector outQueue = new Vector(); // 输出消息包队列
	private ReceiverThread receiver = null;
	private Vector inQueue = new Vector(); // 输入消息包队列
	
	/**
	 * Starts at -1 so that the first packet encoded after a connect or close2 carries 0; as a byte
	 * it wraps from 127 to -128.
	 */
	private byte sequence = -1; // 发包序列号（客户端）
	public short sessionCode = 0; // session的验证码
	/**
	 * Read in pairs by encodePacket: an even index holds an operation selector and the next byte
	 * its operand. Null or empty leaves bodies untransformed.
	 */
	public byte sessionKey[] = null; // 临时的Session密钥

	private NetworkClient() {
	}

	public static NetworkClient getInstance() {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}

	// 连接服务器
	private synchronized boolean connect() {
		// Opens the socket, sets its options, opens both streams, sends the client tag and creates
		// the receiver. Any exception discards queued output, closes everything, resets game state
		// and returns false.
		try {
			((Canvas) GameCanvas.instance).repaint();
			Utils.printLineDebug("连接服务器的地址：socket://" + GameCanvas.host + ":" + GameCanvas.port);
			String server = "socket://" + GameCanvas.host + ":" + GameCanvas.port;
			connection = (SocketConnection) Connector.open(server, Connector.READ_WRITE, false);
			connection.setSocketOption(SocketConnection.KEEPALIVE, 0);
			connection.setSocketOption(SocketConnection.DELAY, 10);
			connection.setSocketOption(SocketConnection.LINGER, 5);

			input = ((InputConnection) connection).openDataInputStream();
			output = ((OutputConnection) connection).openDataOutputStream();

			// 写标识信息
			output.write(GameCanvas.clientTag.getBytes());
		    // Flushed at once so the tag bytes reach the server before any packet written later by
		    // flushOutgoing.
		    output.flush();
			receiver = new ReceiverThread(this);

			return true;
		} catch (Exception e) {
			Utils.printLineDebug("登录服务器:socket://" + GameCanvas.host + ":" + GameCanvas.port);
			// A fresh empty queue keeps packets encoded for the failed session from being written
			// on a later connection.
			if (outQueue != null) {
				outQueue = new Vector();
			}
			close2();
			resetState();
			e.printStackTrace();
			return false;
		}
	}

	// 关闭服务器连接
	public final void close2() {
		// If one close throws, the steps after it are skipped and the exception is only printed.
		try {
			GameContext.waitingReply = false;

			if (this.receiver != null) {
				this.receiver.worker = null;
				this.receiver = null;
			}

			if (connection != null) {
				connection.close();
				connection = null;
			}

			connection = null;

			if (input != null) {
				input.close();
				input = null;
			}

			if (output != null) {
				output.close();
				output = null;
			}

			// After a reconnect, numbering starts again at 0, matching the state connect expects.
			sequence = -1;

			sessionCode = 0;
			sessionKey = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The packet is encoded now, so its sequence number is fixed in queue order, not in send
	 * order.
	 */
	public final void queueRequest(int type) {
		PacketWriter packwriter = new PacketWriter(type);
		outQueue.addElement(encodePacket(packwriter.stream));
	}

	public final void queueMessage(PacketWriter packet) {
		outQueue.addElement(encodePacket(packet.stream));
	}

	/**
	 * Builds the frame as a 4-byte length, flag 0x40, sequence byte, then the transformed body
	 * (checksum byte plus data). For 10 data bytes size is 16 and the length field is 17, which
	 * counts its own four bytes.
	 */
	private byte[] encodePacket(ByteStream stream) {
		int size = 0;
		byte data[] = null;
		byte raw[];
		if ((raw = stream.toByteArray()) != null) {
			data = raw;
			size = 4 + 2 + raw.length;
		}
		// 包体：校验和 + 数据
		ByteStream s1 = new ByteStream();
		// Byte sum of the data that wraps around; two bytes of 100 sum to 200, stored as -56.
		byte keysum = 0;
		for (int m = 0; m < raw.length; m++) {
			keysum += raw[m];
		}
		s1.writeByte(keysum);
		if (data != null) {
			s1.writeBytes(data);
		}

		// 包头：长度、标记、序列号
		ByteStream b = new ByteStream();
		b.writeInt(size + 1);
		b.writeByte((byte) 0x40);
		// Incremented before it is written, so the header and the key offset below use the same
		// value.
		sequence++;
		b.writeByte(sequence);

		byte _data[] = s1.toByteArray();
		byte sessionkey[] = sessionKey;
		byte seq = sequence;
		byte reData[] = null;
		// 用会话密钥逐字节变换包体
		if (_data == null) {
			reData = _data;
		} else if (sessionkey == null) {
			reData = _data;
		} else if (sessionkey.length == 0) {
			reData = _data;
		} else {
			reData = new byte[_data.length];
			// Picks the starting pair as (seq + 256) mod the number of pairs, doubled to an even
			// index. An 8-byte key with seq 5 gives 261 % 4 = 1, so index 2; adding 256 keeps
			// negative sequence bytes non-negative.
			int xorkey = (seq + 256) % (sessionkey.length >> 1) << 1;
			for (int m = 0; m < _data.length; m++) {
				if (xorkey >= sessionkey.length) {
					xorkey = 0;
				}
				// Selectors 5 and 71 ignore the operand (add 5, bitwise NOT); 40 and 66 subtract
				// or add the operand; any other selector XORs with it.
				switch (sessionkey[xorkey]) {
				case 5: // '\005'
					reData[m] = (byte) (_data[m] + 5);
					break;
				case 40: // '('
					reData[m] = (byte) (_data[m] - sessionkey[xorkey + 1]);
					break;
				case 66: // 'B'
					reData[m] = (byte) (_data[m] + sessionkey[xorkey + 1]);
					break;
				case 71: // 'G'
					reData[m] = (byte) (~_data[m]);
					break;
				default:
					reData[m] = (byte) (_data[m] ^ sessionkey[xorkey + 1]);
					break;
				}
				// Each body byte moves to the next pair, wrapping to pair 0 past the end.
				xorkey += 2;
			}
		}

		b.writeBytes(reData);

		return b.toByteArray();
	}

	//处理接收后堆积在缓冲区的消息，已进行分派显示
	public final void processIncoming() {
		// Bodies are dispatched in arrival order, and each one is removed only after its dispatch
		// returns.
		if (inQueue.size() > 0) {
			while (inQueue.size() != 0) {
				ByteStream stream = new ByteStream((byte[]) inQueue
						.elementAt(0));

				CommandRouter.getInstance();
				CommandRouter.dispatch(stream);

				inQueue.removeElementAt(0);
			}
		}

	}

	// 读网络消息
	private boolean readPackets() {
		try {
			// Reads frames until the length read is zero or negative. A length below 4 throws and
			// closes the connection, but a failure reading the next length only ends this pass and
			// returns true.
			int size = input.readInt();
			// size 包含 4 字节的长度字段，故包体长度要减 4
			while (size > 0) {
				if (size < 4) {
					throw new IOException("invalid packet length: " + size);
				}
				// A length of 17 reads 13 body bytes.
				byte[] packetData = readBody(size - 4);
				inQueue.addElement(packetData);
				try {
					size = input.readInt();
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			close2();
			resetState();
			e.printStackTrace();
			return false;
		}
	}

	// 按实际到达的数据逐步扩充缓冲区读取包体
	private byte[] readBody(int length) throws IOException {
		// Grows the buffer only after it is full, starting at up to 4096 bytes. For length 10000
		// the sizes are 4096, 8192, then 8192 + min(8192, 1808) = 10000, so the result is always
		// exactly length bytes. Length 0 returns an empty array.
		byte[] data = new byte[Math.min(length, 4096)];
		int n = 0;
		while (n < length) {
			if (n == data.length) {
				byte[] grown = new byte[data.length
						+ Math.min(data.length, length - data.length)];
				System.arraycopy(data, 0, grown, 0, n);
				data = grown;
			}
			int read = input.read(data, n, data.length - n);
			if (read < 0) {
				// A stream ending mid-body propagates to readPackets, which closes the session.
				throw new EOFException();
			}
			n += read;
		}
		return data;
	}

	/**
	 * Returns true for an empty or null queue without touching the socket. Otherwise it connects
	 * if needed, writes the whole queue and flushes once; false means an exception was caught.
	 */
	public final boolean flushOutgoing() {
		if (outQueue == null) {
			return true;
		}

		try {
			if (outQueue.size() != 0) {
				// 如果与服务器断开就进行重连
				synchronized (this) {
					if (connection == null) {
						connect();
					}
				}

				while (outQueue.size() != 0) {
					byte[] rstream = (byte[]) outQueue.elementAt(0);
					if (rstream != null) {
						output.write(rstream);
					}
					// Removed only after a successful write, so a packet whose write throws stays
					// at the head of the queue.
					outQueue.removeElementAt(0);
				}

				output.flush();
			}
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return false;
	}

	/**
	 * Only resets game state; the socket and queues are left as they are.
	 */
	public final void disconnect() {
		resetState();
	}

	/**
	 * Clears chat bubbles, tickers, menus, open screens and queued message boxes. It then sets
	 * state 0 and scene 3, and shows a non-empty pending announcement once.
	 */
	private static void resetState() {
		// 连接失败或者断开的时候重置很多游戏状态
		ChatOverlay.clearBubbles();
		ChatOverlay.clearTickers();
		if (GameScene.menu != null) {
			GameScene.menu.reset();
		}

		GameContext.screen.closeAll();

		if (GameContext.screen.messageBox != null)
			MessageBox.clearQueue();

		if (ActorManager.getInstance().npcMenu != null)
			ActorManager.getInstance().npcMenu = null;

		if (ActorManager.getInstance().playerMenu != null)
			ActorManager.getInstance().playerMenu = null;

		GameContext.setState((byte) 0);

		GameContext.setScene((byte) 3);

		if (LoginController.getInstance().announcement != null
				&& !LoginController.getInstance().announcement.equals("")) {
			MessageBox.show((byte) 0, (byte) 0, LoginController.getInstance().announcement,
					"确定", "", 0, -1);

			// Cleared after showing so the next reset does not repeat it.
			LoginController.getInstance().announcement = null;
		}
	}

	/**
	 * Static bridge to the private readPackets; false means the session has already been closed
	 * and reset.
	 */
	static boolean readFrom(NetworkClient client) {
		return client.readPackets();
	}
}
