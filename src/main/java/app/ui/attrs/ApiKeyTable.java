package app.ui.attrs;

/**
 * The built-in API key pool that AppUtils.getApiKey reads while the premium access is on; each
 * entry is "providername_key" (the provider name without dots, lower case). It ships empty: a
 * user's own keys (Map_Personal_API_Keys) are the keys the app uses.
 */
public class ApiKeyTable {
    public static final String[] keys = {};
}
