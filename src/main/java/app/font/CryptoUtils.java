/*
 * Wraps AES/CBC/PKCS5Padding in two layouts that cannot be mixed. The random-IV layout
 * (encryptBytes, encryptString, encryptBytesToFile and their decrypt counterparts) puts a fresh
 * 16-byte IV before the ciphertext, and strings travel as Base64. The fixed-IV layout (the stream
 * and file methods that take an iv string) writes bare ciphertext, so both sides need the same iv
 * string. Every password and iv string goes through fixKeySize first. The object methods add Java
 * serialization around the byte methods, and the device-id methods use the Secure ANDROID_ID
 * setting as the password.
 */
package app.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import static app.settings.SettingsStore.debugLogging;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CryptoUtils {

    /////////////// DECRYPT DATA //////////////////////////////////////////////////////
    private static byte[] decryptBytes(String key, byte[] encryptedBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Callers such as decryptToStream pass an already fixed key. fixKeySize returns a
        // 16-character string unchanged, so fixing it twice does no harm.
        String keyStr = fixKeySize(key); //expects 16 bytes key size

        //1-Extract IV from the data; IV/initialization vector is always bytes 0-15
        byte[] iv = Arrays.copyOfRange(encryptedBytes, 0, 16);

        //2-Extract encrypted data from the rest
        byte[] encryptedData = Arrays.copyOfRange(encryptedBytes, 16, encryptedBytes.length);

        //3-Decrypt the data
        byte[] keyBytes = keyStr.getBytes();
        // getBytes() uses the default charset, which is UTF-8 on Android, so this key matches the
        // bytes the UTF-8 string methods produce.
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        // Input shorter than 16 bytes has already failed in the second copyOfRange with an
        // unchecked IllegalArgumentException, which reaches the caller.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

        // doFinal checks and strips the PKCS5 padding. A wrong key or altered data usually ends in
        // BadPaddingException.
        return cipher.doFinal(encryptedData);
    }


    public static String decryptString(String encryptedStr, String password) {
        //1-Ensure proper password size
        String keyStr = fixKeySize(password); //expects 16 bytes key size

        try {
            //2-Decrypt
            byte[] encryptedBytes = Base64.decode(encryptedStr, Base64.NO_WRAP);

            // Every failure from here on, whether bad Base64, input under 16 bytes, a wrong key or
            // bad padding, is caught below and returned as null. A null password throws earlier,
            // in fixKeySize, outside the try.
            byte[] iv = Arrays.copyOfRange(encryptedBytes, 0, 16);
            byte[] binary = Arrays.copyOfRange(encryptedBytes, 16, encryptedBytes.length);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyStr.getBytes(UTF_8), "AES"), new IvParameterSpec(iv));
            return new String((cipher.doFinal(binary)), UTF_8);

        } catch (Exception e) {
            //Key_Error: Like could not find random iv
            return null;
        }

    }

    /**
     * Reads the whole stream into memory and expects the IV-first layout that encryptBytesToFile
     * writes. On any error it prints the trace and returns null, and it does not close encrStream.
     */
    public static ByteArrayInputStream decryptToStream(InputStream encrStream, String password) {
        //1-Ensure proper password size
        String keyStr = fixKeySize(password); //expects 16 bytes key size

        if(debugLogging){
            Log.e("PPPP", "~~DECRYPTION~~");
        }

        try {
            //2-Decrypt
            byte[] encBytes = IOUtils.toByteArray(encrStream); //Byte array from stream

            byte[] decBytes = CryptoUtils.decryptBytes(keyStr,encBytes); //Decrypt data

            if(debugLogging){
                Log.e("PPPP", "Enc:" + encBytes.length + " Bytes  Dec:" + decBytes.length + " Bytes ");
            }

            //3-Decrypted stream
            ByteArrayInputStream decDataStr = new ByteArrayInputStream(decBytes);
            return decDataStr;


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Text from encryptWithDeviceId decrypts correctly only where the same ANDROID_ID value comes
     * back. Fixing the id here and again in decryptString is harmless.
     */
    public static String decryptWithDeviceId(String encryptedStr, Context context) {
        //1- Get device Android id
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        //2- Adjust key size
        androidId = fixKeySize(androidId);

        //3-Decrypt
        return decryptString(encryptedStr, androidId);

    }

    /**
     * The finally block closes the file even when decryption throws. The CipherInputStream has
     * already closed it on success, and a second close of a FileInputStream does nothing.
     */
    public static byte[] decryptFile(File file, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Init variables
        InputStream in = new FileInputStream(file);
        try {
            return decryptStreamToBytes(in, password,iv);
        } finally {
            in.close();
        }

    }

    /**
     * Returns null when the stored object's class cannot be found. Cipher and I/O errors still
     * come out as checked exceptions.
     */
    public static Object decryptFileToObject(File file, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Read Decrypted Bytes
        byte [] binaryBytes = decryptFile(file, password, iv);

        //2-Build Object
        Object object = null;
        try {
            object = deserialize(binaryBytes);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;

    }



    public static byte[] decryptStreamToBytes(InputStream input, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Ensure proper password size
        password = fixKeySize(password); //expects 16 bytes key size

        //2- Init variables
        byte[] last8 = fixKeySize(iv).getBytes(UTF_8);
        // The iv string is padded or cut like a key, so its UTF-8 bytes make a 16-byte IV only
        // when its characters are single-byte. The writer and the reader must pass the same
        // string.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        ByteArrayOutputStream out = new ByteArrayOutputStream();


        //3- Create Input stream
        try {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(UTF_8), "AES"), new IvParameterSpec(last8));
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // Closing cis below also closes the caller's input stream.
        CipherInputStream cis = new CipherInputStream(input, cipher);

        //4- Feed Byte Array
        byte[] binaryBytes;
        byte[] b = new byte[8]; //8 bytes buffer
        int noOfBytes;
        // Copies 8 bytes at a time until end of input. The last padded block is only released once
        // the underlying stream is exhausted.
        while ((noOfBytes = cis.read(b)) != -1) {
            out.write(b, 0, noOfBytes);
        }


        //5- Close streams
        out.flush();
        out.close();
        cis.close();

        binaryBytes = out.toByteArray();

        return binaryBytes;

    }


    /**
     * Works like decryptFileToObject but for any input stream, which is closed on return.
     */
    public static Object decryptStreamToObject(InputStream input, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Read Decrypted Bytes
        byte[] binaryBytes = decryptStreamToBytes(input, password, iv);

        //2-Build Object
        Object object = null;
        try {
            object = deserialize(binaryBytes);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;

    }


    /**
     * Reads one object from the start of data and ignores any bytes after it. The caller must cast
     * the result.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();

    }



    /////////////// ENCRYPT DATA //////////////////////////////////////////////////
    private static byte[] encryptBytes(String key, byte[] message)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        final String keyStr = fixKeySize(key); //expects 16 bytes key size

        // A new random IV on every call means the same message encrypts differently each time, so
        // the IV has to travel with the ciphertext.
        final byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv); //fill buffer with iv values

        byte[] keyBytes = keyStr.getBytes();
        final Key secretKey = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        // The output is 16 bytes plus the plaintext rounded up to the next multiple of 16. 20
        // bytes give 16 + 32 = 48, and so do 16 bytes, because a full block of padding is added.
        final byte[] encrypted = cipher.doFinal(message);

        //Return IV + encrypted data so decryption will handy - byte 0-15 will contain IV
        return concatBytes(iv, encrypted);
    }


    /**
     * Passwords that share their first 16 characters give the same key. Example: "hi" produces 16
     * IV bytes plus one 16-byte block, 32 bytes, which NO_WRAP Base64 writes as 44 characters on
     * one line.
     */
    public static String encryptString(String message, String pass) {

        String keyStr = fixKeySize(pass); //expects 16 bytes key size

        try {
            final byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyStr.getBytes(UTF_8), "AES"), new IvParameterSpec(iv));

            byte[] binary = cipher.doFinal(message.getBytes(UTF_8));
            byte[] ivBinary = concatBytes(iv,binary);

            String base64 = Base64.encodeToString(ivBinary, Base64.NO_WRAP);
            return base64;

        } catch (Exception e) {
            // Any cipher error, and a null message (which throws inside the try), both end here as
            // null.
            e.printStackTrace();
            return null;
        }

    }

    public static boolean encryptBytesToFile(byte[] buffer, File outFile, String password) {

        if(debugLogging){
            Log.e("PPPP", "~~ENCRYPTION~~ FILE:"+outFile);
        }

        boolean result = false;
        String keyStr = fixKeySize(password); //expects 16 bytes key size
        FileOutputStream out = null;
        try {
            // The file is created before encryption starts, so an empty file stays behind when a
            // later step fails and false is returned.
            if (!outFile.exists()) {
                outFile.createNewFile();
            }


            if(debugLogging){
                Log.e("PPPP", "Plain:" + buffer.length  + " Bytes ");
            }

            //1- Encrypted
            byte[] encrypted = encryptBytes(keyStr,buffer);
            if(debugLogging){
                Log.e("PPPP", "Plain:" + buffer.length + " Bytes  Enc:" + encrypted.length + " Bytes ");
            }

            //2- Write file
            out = new FileOutputStream(outFile);
            out.write(encrypted);
            // The stream is closed before result is set, so a failed close still returns false.
            // closeQuietly in finally covers the exception paths.
            out.close();
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
        }

        if(debugLogging){
            Log.e("PPPP", "------------------------------------");
        }

        return result;
    }

    public static String encryptWithDeviceId(String message, Context context) {
        //1- Get device Android id
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        //2- Adjust key size
        androidId = fixKeySize(androidId);

        //3-Encrypt
        return encryptString(message, androidId);
    }




    /**
     * Writes bare ciphertext with no IV header and overwrites outFile. Only decryptFile or
     * decryptStreamToBytes with the same password and iv string can read it. It returns false only
     * when the IV is rejected; other errors throw.
     */
    public static boolean encryptBytesToFileStream(byte[] buffer, File outFile, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Ensure proper password size
        password = fixKeySize(password); //expects 16 bytes key size

        //2- Init variables
        byte[] last8 = fixKeySize(iv).getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        //3- Create Input stream
        try {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(UTF_8), "AES"), new IvParameterSpec(last8));
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return false;
        }

        ByteArrayInputStream input = new ByteArrayInputStream(buffer);

        FileOutputStream out = new FileOutputStream(outFile);
        CipherOutputStream cos = new CipherOutputStream(out, cipher);

        try {
            //4- Feed Byte Array
            int noOfBytes;
            byte[] b = new byte[8]; //8 bytes buffer

            while ((noOfBytes = input.read(b)) != -1) {
                cos.write(b, 0, noOfBytes);
            }


            //5- Save/Close
            cos.flush();
            // Closing the cipher stream writes the final padded block and closes the file stream,
            // so the close in finally is a no-op.
            cos.close();
        } finally {
            out.close();
        }
        input.close();

        return true;

    }

    /**
     * Closing the CipherOutputStream at the end also closes outStream, so callers cannot write
     * more to it afterwards.
     */
    public static boolean encryptBytesToStream(byte[] binaryBytes, OutputStream outStream, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Ensure proper password size
        password = fixKeySize(password); //expects 16 bytes key size

        //2- Init variables
        byte[] last8 = fixKeySize(iv).getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        //3- Create Input stream
        try {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(UTF_8), "AES"), new IvParameterSpec(last8));
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return false;
        }

        ByteArrayInputStream input = new ByteArrayInputStream(binaryBytes);

        CipherOutputStream cos = new CipherOutputStream(outStream, cipher);

        //4- Feed Byte Array
        int noOfBytes;
        byte[] b = new byte[8]; //8 bytes buffer

        while ((noOfBytes = input.read(b)) != -1) {
            cos.write(b, 0, noOfBytes);
        }


        //5- Close streams
        cos.flush();
        cos.close();
        input.close();

        return true;

    }


    /**
     * Serializes first, so the file holds encrypted serialization bytes. decryptFileToObject
     * reverses them with the same password and iv string.
     */
    public static boolean encryptObjectToFile(Object object, File outFile, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Serialize to Bytes
        byte[] binaryBytes = serialize(object);

        //2- Encrypt/Save Bytes
        return encryptBytesToFileStream(binaryBytes, outFile, password,iv);

    }


    public static boolean encryptObjectToStream(Object object, OutputStream stream, String password, String iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        //1- Serialize to Bytes
        byte[] binaryBytes = serialize(object);

        //2- Encrypt/Save Bytes
        return encryptBytesToStream(binaryBytes, stream, password,iv);

    }






    /**
     * Pads with '0' characters or cuts to exactly 16 characters: "abc" becomes "abc0000000000000",
     * and a 20-character string keeps its first 16. Length counts chars, so the UTF-8 key is 16
     * bytes only for single-byte characters. A null pass throws NullPointerException.
     */
    public static String fixKeySize(String pass) {
        //BALANCE KEY SIZE TO FIT AES-128 (16 BYTES)
        String outStr = "";

        if (pass.length() < 16) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 16 - pass.length(); i++) {
                stringBuilder.append("0");
            }

            outStr = pass + stringBuilder;
        }

        if (pass.length() > 16) {
            outStr = pass.substring(0, 16);
        }

        if (pass.length() == 16) {
            outStr = pass;
        }


        if (debugLogging) {
            Log.e("PPPP", "fixPasswordSize Original_Key_Length: " + pass.length() + " Fixed_Key_Length: " + outStr.length());
        }

        return outStr;

    }


    /**
     * Copies b1 and then b2 into one array. A 16-byte IV and 32 cipher bytes give 48 bytes, with
     * b2 starting at index 16.
     */
    private static byte[] concatBytes(byte[] b1, byte[] b2) {
        byte[] joinedArray = new byte[b1.length + b2.length];
        for (int i = 0; i < joinedArray.length; i++) {
            joinedArray[i] = (i < b1.length) ? b1[i] : b2[i - b1.length];
        }
        return joinedArray;

    }



    /**
     * Produces the bytes that deserialize reads back. Every object in the graph must be
     * Serializable, or writeObject throws.
     */
    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(object);
        return out.toByteArray();
    }







}
