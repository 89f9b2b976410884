package unnamed;

/**
 * Holds the image loader's configuration once per process.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();
    private ConfigLoader config;

    public static ConfigManager getInstance() {
        return instance;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public boolean isInitialized() {
        return isLoaded();
    }

    public void setConfig(ConfigLoader config) {
        this.config = config;
    }

    public void init(ConfigLoader config) {
        setConfig(config);
    }

    public void load(ConfigLoader config) {
        setConfig(config);
    }
}
