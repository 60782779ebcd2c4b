/*
 * Process-wide key-value store over a private SharedPreferences file, with typed getters and
 * setters and a secret-string path that layers encryption around stored values. It can also copy
 * an object's public fields to and from a named preferences file, and read and write whole files.
 * init(Context) must run first: the typed accessors throw UninitException until it has, and the
 * reflective and file helpers use the stored context directly. setOriID supplies the RSA key alias
 * and derives the AES key, so the secret calls rely on it having run. Every put commits
 * synchronously.
 */
package cn.com.quatetix.vpnsdk.module;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.quatetix.vpnsdk.crypto.AesUtils;
import cn.com.quatetix.vpnsdk.crypto.RsaKeyStoreManager;
import cn.com.quatetix.vpnsdk.exception.UninitException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaveManager {

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SaveManager mInstance = null;

    private Context mContext;
    private final String name = "quatetix_vpn";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Together with a non-empty oriID, switches on the AES layer around secret values.
     */
    private boolean openSecondEncrypt = false;
    /**
     * Alias passed to the RSA keystore manager; it stays null until setOriID derives a key without
     * error.
     */
    private String keyAlias;

    /**
     * AES key derived from oriID in setOriID.
     */
    byte[] aesKey ;

    /**
     * Fixed 16-byte IV passed to every AES encryption and decryption of secrets.
     */
    byte[] iaesIv = { 0x01, 0x23, 0x45, 0x67, (byte) 0x8A, (byte) 0xAC, (byte) 0xCE,
            (byte) 0xF0, 0x01, 0x23, 0x45, 0x67, (byte) 0x8A, (byte) 0xAC, (byte) 0xCE,
            (byte) 0xF0 };

    /**
     * First non-empty id given to setOriID; later ids are ignored.
     */
    private String oriID;

    private SaveManager() {}

    /**
     * Replaces the whole file content with message encoded in the platform default charset.
     * Failures are printed and swallowed, so callers cannot tell whether the write happened.
     */
    private void createFile(String filename, String message) {
        try {
            FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
            fos.write(message.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fast path skips locking once the instance exists. The second null check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static SaveManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (SaveManager.class) {
            if (mInstance == null) {
                mInstance = new SaveManager();
            }
        }
        return mInstance;
    }

    /**
     * Returns null for Object itself. For any other class it returns the public fields, including
     * inherited public ones, in the order reflection reports them.
     */
    public static <T> List<Field> getPublicFields(Class<?> cls) {
        if (cls.equals(Object.class)) {
            return null;
        } else {
            List<Field> fieldlist = new ArrayList<Field>();
            Field[] fields = cls.getFields();
            for (int i = 0; i < fields.length; i++) {
                fieldlist.add(fields[i]);
            }
            return fieldlist;
        }
    }

    /**
     * Reads the whole private file in 1024-byte chunks and decodes it with the default charset.
     * Returns null if the file is missing or reading fails.
     */
    private String readinfo(String filename) {
        try {
            FileInputStream fileinput = mContext.openFileInput(filename);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fileinput.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            byte[] data = outputStream.toByteArray();
            return new String(data);
        } catch (FileNotFoundException e) {
            XLog.i("e.getmessage = "+e.getMessage());
        } catch (IOException e) {
            XLog.i("e.getmessage = "+e.getMessage());
        }
        return null;
    }

    public Boolean getBoolean(String key, boolean defValue) throws UninitException {
        if (mPreferences == null) {
            throw new UninitException();
        }
        return mPreferences.getBoolean(key, defValue);
    }

    public Float getFloat(String key, float defValue) throws UninitException {
        if (mPreferences == null) {
            throw new UninitException();
        }
        return mPreferences.getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) throws UninitException {
        if (mPreferences == null) {
            throw new UninitException();
        }
        return mPreferences.getInt(key, defValue);
    }

    public Long getLong(String key, long defValue) throws UninitException {
        if (mPreferences == null) {
            throw new UninitException();
        }
        return mPreferences.getLong(key, defValue);
    }

    /**
     * Creates an instance through the public no-arg constructor only when the file has entries and
     * the class has public fields. Each stored value is then copied into the first field whose
     * name matches the key ignoring case, and keys without a field are skipped. Any reflection
     * error, such as a value whose type does not fit its field, is printed, and whatever was built
     * so far (or null) is returned.
     */
    public <T> T getObjectFromShare(String shareName, Class<T> cls) {
        SharedPreferences sp = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        T t0 = null;
        try {
            Map<String, ?> map = sp.getAll();
            List<Field> fields = getPublicFields(cls);
            if (map.size() > 0 && fields.size() > 0) {
                t0 = cls.newInstance();
                for (Map.Entry<String, ?> item : map.entrySet()) {
                    String key = item.getKey();
                    Object value = item.getValue();
                    for (Field field : fields) {
                        if (field.getName().equalsIgnoreCase(key)) {
                            field.setAccessible(true);
                            field.set(t0, value);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t0;
    }

    /**
     * Shorts are kept as ints, matching putShort. A stored int outside the short range wraps:
     * 70000 comes back as 70000 - 65536 = 4464.
     */
    public short getShort(String key, short defValue) throws UninitException {
        if (mPreferences == null) {
            throw new UninitException();
        }
        return (short)mPreferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) throws UninitException {
        if (mPreferences == null) {
            throw new UninitException();
        }
        return mPreferences.getString(key, defValue);
    }

    /**
     * Binds the store to the file named by name and keeps one editor, which every put reuses.
     */
    public void init(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * Reverses saveSecretInfo: it reads the stored string (empty if absent), strips the AES layer
     * when that layer is on, then undoes the RSA layer with keyAlias. If AES decryption throws,
     * the stored text goes to the RSA step unchanged. Returns an empty string only when the store
     * is uninitialized.
     */
    public String loadSecretInfo( String key) {
        String ret = null;
        try {
            ret = getString(key,"");

            if (openSecondEncrypt && oriID !=null  && !oriID.isEmpty()) {
                try {
                    XLog.e("oriID is set");
                    ret = AesUtils.decryptString(ret, aesKey, iaesIv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ret = RsaKeyStoreManager.getInstance().decrypt(ret, keyAlias);

            return ret;
        } catch (UninitException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean putBoolean(String key, boolean value) throws UninitException {
        if (mEditor == null) {
            throw new UninitException();
        }
        mEditor.putBoolean(key, value);
        mEditor.commit();
        return true;
    }

    public boolean putFloat(String key, float value) throws UninitException {
        if (mEditor == null) {
            throw new UninitException();
        }
        mEditor.putFloat(key, value);
        mEditor.commit();
        return true;
    }

    public boolean putInt(String key, int value) throws UninitException {
        if (mEditor == null) {
            throw new UninitException();
        }
        mEditor.putInt(key, value);
        mEditor.commit();
        return true;
    }

    public boolean putLong(String key, long value) throws UninitException {
        if (mEditor == null) {
            throw new UninitException();
        }
        mEditor.putLong(key, value);
        mEditor.commit();
        return true;
    }

    /**
     * Clears the named file first, so fields that are null or of unsupported types leave no old
     * values behind. Only String, Integer, Float, Long and Boolean values are written, each
     * followed by a commit.
     */
    public void putObjectToShare(String shareName, Object model) {
        SharedPreferences sp = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        List<Field>  list = getPublicFields(model.getClass());
        for(Field field : list) {
            String key = field.getName();
            try {
                Object value = field.get(model);
                if (value instanceof String) {
                    editor.putString(key, (String)value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer)value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float)value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long)value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean)value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }

    /**
     * Stored through putInt because SharedPreferences has no short type.
     */
    public boolean putShort(String key, short value) throws UninitException {
        if (mEditor == null) {
            throw new UninitException();
        }
        mEditor.putInt(key, value);
        mEditor.commit();
        return true;
    }

    public boolean putString(String key, String value) throws UninitException {
        if (mEditor == null) {
            throw new UninitException();
        }
        mEditor.putString(key, value);
        mEditor.commit();
        return true;
    }

    /**
     * Encrypts info with the RSA keystore entry named keyAlias, optionally wraps the result in
     * AES, and stores it under key. The order matters because loadSecretInfo removes the AES layer
     * first, then the RSA layer. A failing AES step is swallowed and the RSA-only text is stored.
     * False comes back only on UninitException.
     */
    public boolean saveSecretInfo( String key,  String info) {
        String data = null;
        try {
            data = RsaKeyStoreManager.getInstance().encrypt(info, keyAlias);

            if (openSecondEncrypt && oriID !=null  && !oriID.isEmpty()) {
                try {
                    XLog.e("oriID is set");
                    data = AesUtils.encryptString(data, aesKey, iaesIv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (UninitException e) {
            e.printStackTrace();
            return false;
        }
        try {
            putString(key, data);
        } catch (UninitException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Accepts only the first non-empty id: it sets oriID, derives aesKey from it, and uses the
     * same id as the RSA key alias. If key derivation throws, oriID stays set but keyAlias stays
     * null. A later call cannot retry, because oriID is no longer null.
     */
    public void setOriID(String oriID) {
        if (oriID == null || oriID.isEmpty()) {
            XLog.e("the id is null or empty");
            return;
        }
        if (this.oriID == null){
            this.oriID = oriID;
            try {
                aesKey = AesUtils.generateKey(this.oriID);
                XLog.e("oriID is set");
                keyAlias = this.oriID;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
