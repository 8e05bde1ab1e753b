/*
 * Shows an LCDUI form with a notice text and two commands, and reacts to them. Confirm hands the
 * stored URL to the platform and then destroys the application. Back clears
 * GameContext.noticeShown, drops the form and returns to the game canvas. All state is static:
 * showNotice sets it and commandAction reads it later on the lazily created single listener, so
 * showNotice must run before any command arrives.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * RechargeNotice类 - 充值通知类，实现命令监听接口
 * 负责显示充值提示、更新通知等界面
 */
public final class RechargeNotice implements CommandListener {
    /**
     * 充值/更新相关的URL地址
     */
    private static String url = "";

    /**
     * 通知类型：
     * 0 - 大额充值提示
     * 1 - 网络延迟时的大额充值提示
     * 2 - 新版客户端下载提示
     */
    private static int noticeType = 0;

    /**
     * 单例实例
     */
    private static RechargeNotice instance = null;

    // 命令按钮定义
    /**
     * 确定按钮命令
     */
    private static Command confirmCommand = new Command("\u786e\u5b9a", 4, 0);
    /**
     * 退出按钮命令
     */
    private static Command exitCommand = new Command("\u9000\u51fa", 3, 1);
    /**
     * 返回按钮命令
     */
    private static Command backCommand = new Command("\u8fd4\u56de", 2, 1);
    /**
     * 当前激活的命令
     */
    private static Command activeCommand = null;

    /**
     * 主应用程序实例引用
     */
    private static MainMidlet midlet;

    /**
     * 显示通知的表单界面
     */
    private static Form noticeForm;

    /**
     * 获取RechargeNotice单例实例
     * 如果实例不存在则创建新实例
     * @return RechargeNotice的单例实例
     */
    private static RechargeNotice getInstance() {
        // The instance is created on first use, and that same instance is registered as listener
        // on every form showNotice builds.
        if (instance == null) {
            instance = new RechargeNotice();
        }
        return instance;
    }

    /**
     * 显示通知界面
     * 根据通知类型设置不同的标题、内容和可用命令
     *
     * @param midlet 主游戏实例
     * @param type 通知类型（未使用，始终显示新版客户端下载提示）
     * @param url 相关链接地址
     */
    public static void showNotice(MainMidlet midlet, int type, String url) {
        // noticeType is fixed to 2 before the switch, so this method always takes case 2, and its
        // url argument replaces any previously stored one.
        noticeType = 2;
        RechargeNotice.url = url;  // 保存相关链接地址
        String title;
        String tips;

        // 根据通知类型设置不同的显示内容
        switch (noticeType) {
            case 0: {
                title = "\u5927\u989d\u5145\u503c";
                tips = "\u5145\u503c\u6709\u4e9b\u8bb8\u5ef6\u8fdf\uff0c\u8bf7\u5145\u503c\u67e5\u8be2\u540e\u518d\u8d2d\u4e70\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8f6c\u5230\u5927\u989d\u5145\u503c\u7f51\u9875\uff0c\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u8fd4\u56de\u6e38\u620f";
                // Each case that sets a command pairs confirm with backCommand, the command
                // commandAction treats as returning to the game.
                activeCommand = getInstance().backCommand;
                break;
            }
            case 1: {
                title = "\u5927\u989d\u5145\u503c";
                tips = "\u7f51\u7edc\u8fde\u63a5\u6709\u4e9b\u5ef6\u8fdf\uff0c\u8bf7\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8fdb\u5165\u5927\u989d\u5145\u503c\u7f51\u9875\u8fdb\u884c\u5feb\u901f\u5145\u503c\u64cd\u4f5c\uff0c\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u8fd4\u56de\u6e38\u620f";
                activeCommand = getInstance().backCommand;
                break;
            }
            case 2: {
                title = "\u65b0\u7248\u5ba2\u6237\u7aef\u4e0b\u8f7d";
                tips = "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u4e0b\u8f7d\u65b0\u7684\u5ba2\u6237\u7aef\uff0c\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u8fd4\u56de\u6e38\u620f\u3002";
                activeCommand = getInstance().backCommand;
                break;
            }
            default: {
                title = "\u672a\u77e5\u7c7b\u578b";
                tips = "";
                break;
            }
        }

        // Any exception while building or showing the form is only printed, and the screen then
        // shown stays as it was if setCurrent was not reached.
        try {
            // 保存主应用程序引用
            RechargeNotice.midlet = midlet;

            // 创建并配置通知表单
            noticeForm = new Form(title);
            Form form = noticeForm;
            form.deleteAll();  // 清空表单内容
            form.append(tips);  // 添加提示文本

            // 为表单添加命令按钮
            noticeForm.addCommand((Command) confirmCommand);
            // commandAction matches commands by identity, so these exact static Command objects
            // must be the ones added.
            noticeForm.addCommand((Command) activeCommand);

            // 设置命令监听器
            noticeForm.setCommandListener(getInstance());

            // 显示表单
            RechargeNotice.midlet.display.setCurrent((Displayable) noticeForm);
        } catch (Exception e) {
            e.printStackTrace();  // 打印异常堆栈
        }
    }

    /**
     * 命令动作处理
     * 当用户点击命令按钮时调用
     *
     * @param command 用户点击的命令
     * @param displayable 当前显示的组件
     */
    public final void commandAction(Command command, Displayable displayable) {
        // 处理确定按钮命令
        if (command == confirmCommand) {
            // If platformRequest or destroyApp throws, the exception is only printed and the
            // notice form stays on screen.
            try {
                // 打开相关链接（充值页面或下载页面）
                ((MIDlet) midlet).platformRequest(url);
                // 销毁应用
                midlet.destroyApp(true);
            } catch (Exception e) {
                e.printStackTrace();  // 打印异常堆栈
            }
        } else if (command == backCommand) {
            // 处理返回按钮命令
            GameContext.noticeShown = false;  // 重置通知显示状态
            // The next showNotice builds a fresh form, while the static url keeps its last value
            // until then.
            noticeForm = null;  // 清空表单引用

            // 返回游戏画布
            midlet.display.setCurrent((Displayable) GameContext.gameCanvas);
        }
    }
}
