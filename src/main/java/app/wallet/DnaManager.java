/*
 * Keeps an in-app balance in SharedPreferences as a string encrypted with the device identifier,
 * and writes or reads per-pack key files under CryptoWake/keys on external storage. unlockPack
 * looks up a price, checks the balance, writes the encrypted pack name as a key file, then spends
 * the price and deletes the file if spending fails. getBalance decrypts the stored value and
 * resets it to 0 when it is missing or unreadable. setBalance, addBalance, initBalance and
 * spendBalance all call it and keep SettingsStore.cachedBalance updated.
 */
package app.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import app.font.CryptoUtils;
import app.settings.SettingsStore;

/**
 * Wallet (DNA) System
 */
public class DnaManager {
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each put is applied at once with apply().
     */
    private SharedPreferences.Editor prefsEditor;

    public DnaManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("Inventory", 0);
        prefsEditor = prefs.edit();
    }

    /**
     * Writes the unlock key of a pack and deducts its price on success.
     *
     * @param product Pack name
     */
    public void unlockPack(final String product) {

        int packPrice;
        // Known packs map to a SettingsStore price; any other name gets -1, which skips both the
        // balance check and the deduction below.
        switch (product) {
            case "THEMES_PACK":
                packPrice = SettingsStore.PACK_THEMES;
                break;
            case "FX_PACK":
                packPrice = SettingsStore.PACK_FX;
                break;
            case "CRYPTO_PACK":
                packPrice = SettingsStore.PACK_CRYPTO;
                break;
            case "WEATHER_PACK":
                packPrice = SettingsStore.PACK_WEATHER;
                break;
            case "STOCKS_PACK":
                packPrice = SettingsStore.PACK_STOCKS;
                break;
            case "MINERS_PACK":
                packPrice = SettingsStore.PACK_MINERS;
                break;
            default:
                // Unlocked without deducting
                packPrice = -1;
                break;
        }

        // Not enough balance for this pack.
        if (packPrice >= 0 && getBalance() < packPrice) {
            return;
        }

        final String packJsonEncrypted = CryptoUtils.encryptWithDeviceId(product, context);

        // mkdir creates one level, so CryptoWake is made before its keys subdirectory; neither
        // result is checked here.
        File sdDirectory = new File(Environment.getExternalStorageDirectory(), "CryptoWake");
        if (!sdDirectory.exists()) {
            sdDirectory.mkdir();
        }


        File keysDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "CryptoWake", "keys");
        if (!keysDirectory.exists()) {
            keysDirectory.mkdir();
        }

        // Create README
        try {
            // The README is rewritten on every call, and a failure here is only printed and does
            // not stop the key write.
            File keyFile = new File(keysDirectory, "README");
            FileWriter fw = new FileWriter(keyFile);
            fw.write("Files in this folder are your UNLOCK-KEYS.\nDon't remove them.\nAlso you can backup them in a safe storage to recover after device reset or format.\nThese keys are not usable on other devices or user accounts. ");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean writeSuccess = false;
        File productKeyFile = new File(keysDirectory, product);
        // Create product key.
        try {
            File keyFile = productKeyFile;
            FileWriter fw = new FileWriter(keyFile);
            fw.append(packJsonEncrypted);
            fw.flush();
            fw.close();
            // Set only after the writer closes without an exception, so the deduction depends on
            // the write having completed.
            writeSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Deduct balance for bought pack.
        if(writeSuccess && packPrice >= 0) {
            // spendBalance rereads the balance; if it is now below the price, the key file just
            // written is removed so the pack is not left unlocked.
            if (!spendBalance(packPrice)) {
                productKeyFile.delete();
            }
        }
    }


    public int addBalance(int amount) {
        // There is no overflow check, so an int sum past Integer.MAX_VALUE wraps to a negative
        // balance.
        int current = getBalance();
        setBalance(current + amount);
        SettingsStore.cachedBalance = getBalance();
        return getBalance();
    }


    public ArrayList<String> loadUnlockKeys() {
        // Unlock keys decoded. We will return this at end.
        ArrayList<String> readyKeys = new ArrayList<String>();

        // Only THEMES_PACK is checked by this loop.
        final String[] packNames = new String[]{
                "THEMES_PACK"
        };

        final ArrayList<String> packs = new ArrayList<String>();
        if(Build.VERSION.SDK_INT >= 23) {
            // Reading the keys needs both storage permissions.
            boolean hasStorageWritePermission = (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
            boolean hasStorageReadPermission = (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE));

            if(!hasStorageReadPermission || !hasStorageWritePermission) {
                // Without both permissions the result is a one-element list holding an empty
                // string, not an empty list.
                readyKeys.add("");
                return readyKeys;
            }
        }

        File keysDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "CryptoWake", "keys");
        Log.w("DNA_Manager", "============= Checking Unlock Keys ===========");
        for (String packName : packNames) {
            String packContents = "";
            // Check physical keys.
            // Load and decrypt if any.
            try {
                File encryptedKey = new File(keysDirectory, packName);

                // Check file size
                long size = encryptedKey.length();
                // A missing or empty file reports length 0 and is skipped, as is any size too
                // large for a char array; packContents then stays empty.
                if (size < 1 || size > (long) Integer.MAX_VALUE) {
                    Log.w("DNA_Manager", "File is empty or huge: " + encryptedKey);
                }
                else {
                    try (FileReader reader = new FileReader(encryptedKey)) {
                        // The buffer is sized from the file's byte length, and one read call may
                        // return fewer chars, so the string is built from the count actually read.
                        char[] chars = new char[(int) size];
                        int read = reader.read(chars);
                        if (read != size) {
                            Log.e("DNA_Manager", "Incomplete read of " + encryptedKey + ". Read chars " + read + " of " + size);
                        }

                        packContents = new String(chars, 0, read);
                        if(packContents.length() > 0) {
                            Log.d("DNA_Manager", "Successfully read: " + encryptedKey);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        packContents = "";
                    }
                }

                if (!packContents.equals("")) {
                    packs.add(packContents);
                }
            }
            catch (Exception e) {
                Log.w("DNA_Manager", "Something wrong with encrypted contents!");
                continue;
            }

            // Decrypt all existing packs.
            try {
                // With the single pack name this runs only after a non-empty key was read;
                // decrypted text of one char or less is dropped.
                if (packs.size() > 0) {
                    final String kLine = packContents;
                    String unlockText = CryptoUtils.decryptWithDeviceId(kLine, context);

                    if(unlockText.length() > 1) {
                        readyKeys.add(unlockText);
                    }
                }
            }
            catch (Exception e) {
                Log.w("DNA_Manager", "Something wrong with encrypted contents!");
            }

        }

        Log.w("DNA_Manager", "==========================================");

        return readyKeys;
    }


    /** Wallet-API */

    public int getBalance() {
        // The "NA" default marks a wallet that was never written, and it is created with 0.
        String enc = prefs.getString("DNA_Balance", "NA");
        int balanceRead = 0;
        if(enc.equals("NA")) {
            initBalance(0);
            balanceRead = 0;
        }
        else {
            try {
                // Plain text is expected as DNA_BAL:<amount>, so DNA_BAL:150 yields 150; a wrong
                // tag or a decrypt or parse failure stores 0 and this call returns 0.
                String[] decodeArray = CryptoUtils.decryptWithDeviceId(enc, context).split(":");
                if(!decodeArray[0].equals("DNA_BAL")) {
                    // Delete and initialize with 0 on tampered wallet status
                    setBalance(0);
                }
                else {
                    balanceRead = Integer.parseInt(decodeArray[1]);
                }
            }
            catch(Exception e) {
                // Format wallet on corrupted content or wallet format
                // Set with 0 first
                setBalance(0);
            }
        }

        SettingsStore.cachedBalance = balanceRead;
        return balanceRead;
    }

    public void setBalance(int balance) {
        String enc = CryptoUtils.encryptWithDeviceId("DNA_BAL" + ":" + balance, context);
        prefsEditor.putString("DNA_Balance", enc).apply();

        // The cache is filled by reading back and decrypting what was just stored, not from the
        // argument.
        SettingsStore.cachedBalance = getBalance();
    }

    /**
     * For wallet start cases!
     * @param amount initial balance
     */
    public void initBalance(int amount) {
        // Writes only when no balance is stored yet, so an existing wallet is not overwritten;
        // otherwise it just refreshes the cache.
        if(prefs.getString("DNA_Balance", "NA").equals("NA")) {
            setBalance(amount);
        }
        else SettingsStore.cachedBalance = getBalance();
    }

    public boolean spendBalance(int amount) {
        int current = getBalance();
        SettingsStore.cachedBalance = current;
        // Spending exactly the balance is allowed and leaves 0, while a larger amount changes
        // nothing and returns false.
        if(amount > current) return false;

        setBalance((current - amount));
        return true;
    }
}
