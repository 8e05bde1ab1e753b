/*
 * Other names of the canvas (GameContext), of Draw, GameData, TextMetrics and a few other
 * classes. The files were renamed one by one, so each reached these classes under a name of its
 * own; the names below let those lines stand as they were written (README.md, "Names"). None
 * of them is ever created or holds anything of its own: each is only the class it extends.
 */
abstract class GameCanvas extends GameContext {
    /**
     * Abstract with a private constructor, so the class is never instantiated and cannot be
     * extended elsewhere. super(null) only meets GameContext's constructor.
     */
    private GameCanvas() {
        super(null);
    }
}

abstract class MainCanvas extends GameContext {
    private MainCanvas() {
        super(null);
    }
}

abstract class Game extends GameContext {
    private Game() {
        super(null);
    }
}

abstract class App extends GameContext {
    private App() {
        super(null);
    }
}

abstract class Engine extends GameContext {
    private Engine() {
        super(null);
    }
}

abstract class Globals extends GameContext {
    private Globals() {
        super(null);
    }
}

abstract class AppContext extends GameContext {
    private AppContext() {
        super(null);
    }
}

abstract class GameMain extends GameContext {
    private GameMain() {
        super(null);
    }
}

/**
 * Declares nothing, so Utils.x reaches exactly the static member x of Draw. The same holds for
 * every alias below.
 */
abstract class Utils extends Draw {
}

abstract class Util extends Draw {
}

abstract class DebugLog extends Draw {
}

abstract class TextUtil extends Draw {
}

abstract class UiUtil extends Draw {
}

abstract class Config extends GameData {
}

abstract class Settings extends GameData {
}

abstract class SmallFont extends TextMetrics {
}

abstract class BitmapFont extends TextMetrics {
}

abstract class Hud extends GameScene {
}

abstract class EntityManager extends ActorManager {
}

abstract class NpcManager extends ActorManager {
}

abstract class ServerSelect extends LoginController {
}

abstract class ProfileOptions extends ProfileForm {
}

abstract class LoginInfo extends GameData {
}
