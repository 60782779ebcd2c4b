/*
 * Holds one client's certificate data in memory and persists a subset of it through the
 * SaveManager singleton. The setters for certificate content, private keys and the four temp slots
 * write both the field and a stored secret under a fixed key. Where a matching getter exists, it
 * reloads from storage whenever the field is null or empty. The sign and enc loaded flags are
 * stored booleans that the is-methods reread on every call, and temp slots hold staged material
 * until resetCertificates promotes it to the active content and keys.
 */
package cn.com.quatetix.vpnsdk.module;

import java.util.ArrayList;

public class CertificateStore {
    /**
     * Kept in memory only; initFields resets it to 0.
     */
    private int certState;
    /**
     * In-memory copies of the stored loaded flags; the is-methods overwrite them from storage on
     * every call.
     */
    private boolean signCertLoaded;
    private boolean encCertLoaded;
    private String signCertPath;
    private String signCertContent;
    private String signCertPrivateKey;
    private String encCertPath;
    private String clientName;
    private String encCertContent;
    private String encCertPrivateKey;
    /**
     * Set only by initFields, to an empty string; useDefaultCertPath copies it into certPath.
     */
    private String defaultCertPath;
    private String certPath;
    private String certSerial;
    private String certIssuer;
    private String keyAlias;
    private String signKeyAlias;
    /**
     * Temp slots hold staged data persisted under temp_load_* keys, which resetCertificates moves
     * into the active fields.
     */
    private String tempSignData;
    private String tempSignPrivateKey;
    private String tempEncData;
    private String tempEncPrivateKey;
    private String signCertSubject;
    private String signCertAlias;
    private String sealKeyId;
    private String pinKey;
    private String encCertSubject;
    private String encCertPassword;
    private boolean certEnabled;

    /**
     * initFields empties the fields in memory only; values already stored in SaveManager stay and
     * are picked up again by the lazy getters.
     */
    public CertificateStore() {
        new ArrayList<>();
        initFields();
    }

    /**
     * The stored flag is written first, since isEncCertLoaded reads it back; the field update
     * matters only until that next read.
     */
    public void setEncCertLoaded(boolean encCertLoaded) {
        SaveManager.getInstance().putBoolean("b_load_enc_certificate_succeed", encCertLoaded);

        this.encCertLoaded = encCertLoaded;
        XLog.e("set enc certificate is :" + encCertLoaded);
    }

    public boolean isCertEnabled() {
        return certEnabled;
    }

    /**
     * Promotes the temp slots to the active certificate and keys, then empties the temp slots.
     * Promotion must come first, because the clearing setters overwrite the same fields. Empty temp
     * fields fall back to their stored values, so temp slots saved earlier are promoted too.
     */
    public void resetCertificates() {
        setSignCertContent(getTempSignData());
        setSignCertPrivateKey(storedIfEmpty(tempSignPrivateKey, "temp_load_certificate_sign_private_key"));
        setEncCertContent(getTempEncData());
        setEncCertPrivateKey(storedIfEmpty(tempEncPrivateKey, "temp_load_certificate_enc_private_key"));

        setTempEncData("");
        setTempEncPrivateKey("");
        setTempSignData("");
        setTempSignPrivateKey("");

        // Both the in-memory flags and the stored b_load_* flags are cleared here, since
        // isSignCertLoaded / isEncCertLoaded reread the stored ones.
        setSignCertLoaded(false);
        setEncCertLoaded(false);
    }

    /**
     * Returns value unless it is null or empty, in which case it returns the secret stored under
     * key. This serves the temp private-key slots, which have no getters of their own.
     */
    private String storedIfEmpty(String value, String key) {
        if (value == null || value.isEmpty()) {
            return SaveManager.getInstance().loadSecretInfo(key);
        }
        return value;
    }

    public String getCertSerial() {
        return certSerial;
    }

    public void setCertEnabled(boolean certEnabled) {
        this.certEnabled = certEnabled;
    }

    /**
     * Persists under encrypt_certificate_private_key, the same key getEncCertPrivateKey reloads
     * from.
     */
    public void setEncCertPrivateKey(String encCertPrivateKey) {
        this.encCertPrivateKey = encCertPrivateKey;
        SaveManager.getInstance().saveSecretInfo("encrypt_certificate_private_key", encCertPrivateKey);
    }

    public void setSignCertContent(String signCertContent) {
        this.signCertContent = signCertContent;
        SaveManager.getInstance().saveSecretInfo("sign_certificate_content", signCertContent);
    }

    public void setSignCertPrivateKey(String signCertPrivateKey) {
        this.signCertPrivateKey = signCertPrivateKey;
        SaveManager.getInstance().saveSecretInfo("sign_certificate_private_key", signCertPrivateKey);
    }

    /**
     * Lazy reload: a null or empty field is filled from the stored secret and cached, so the first
     * call after initFields returns the stored value.
     */
    public String getSignCertContent() {
        if (signCertContent == null || signCertContent.isEmpty()) {
            signCertContent = SaveManager.getInstance().loadSecretInfo("sign_certificate_content");
        }
        return signCertContent;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public int getCertState() {
        return certState;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public String getCertIssuer() {
        return certIssuer;
    }

    public String getEncCertPath() {
        return encCertPath;
    }

    public void setEncCertSubject(String encCertSubject) {
        this.encCertSubject = encCertSubject;
    }

    public String getEncCertSubject() {
        return encCertSubject;
    }

    /**
     * Same lazy reload as the active getters, reading the staged enc data from its temp_load_*
     * entry.
     */
    public String getTempEncData() {
        if (tempEncData == null || tempEncData.isEmpty()) {
            tempEncData = SaveManager.getInstance().loadSecretInfo("temp_load_certificate_enc_data");
        }
        return tempEncData;
    }

    /**
     * Setting and clearing both reach storage; resetCertificates clears a slot by passing an empty
     * string.
     */
    public void setTempEncData(String tempEncData) {
        this.tempEncData = tempEncData;
        SaveManager.getInstance().saveSecretInfo("temp_load_certificate_enc_data", this.tempEncData);
    }

    public void setTempEncPrivateKey(String tempEncPrivateKey) {
        this.tempEncPrivateKey = tempEncPrivateKey;
        SaveManager.getInstance().saveSecretInfo("temp_load_certificate_enc_private_key", this.tempEncPrivateKey);
    }

    public void setTempSignData(String tempSignData) {
        this.tempSignData = tempSignData;
        SaveManager.getInstance().saveSecretInfo("temp_load_certificate_sign_data", this.tempSignData);
    }

    public void setTempSignPrivateKey(String tempSignPrivateKey) {
        this.tempSignPrivateKey = tempSignPrivateKey;
        SaveManager.getInstance().saveSecretInfo("temp_load_certificate_sign_private_key", this.tempSignPrivateKey);
    }

    public String getTempSignData() {
        if (tempSignData == null || tempSignData.isEmpty()) {
            tempSignData = SaveManager.getInstance().loadSecretInfo("temp_load_certificate_sign_data");
        }
        return tempSignData;
    }

    public String getSignKeyAlias() {
        return signKeyAlias;
    }

    public void setCertSerial(String certSerial) {
        this.certSerial = certSerial;
    }

    public String getSignCertSubject() {
        return signCertSubject;
    }

    /**
     * Sets certPath to defaultCertPath, which initFields leaves empty.
     */
    public void useDefaultCertPath(String userPath) {
        this.certPath = defaultCertPath;
    }

    public String getCertPath() {
        return this.certPath;
    }

    /**
     * Reads the stored flag, defaulting to false, on every call and caches it, so a flag that was
     * never written reports false.
     */
    public boolean isEncCertLoaded() {
        encCertLoaded = SaveManager.getInstance().getBoolean("b_load_enc_certificate_succeed", false);
        XLog.e(" bLoad Sign cert is:" + encCertLoaded);
        return encCertLoaded;
    }

    public boolean isSignCertLoaded() {
        // Same as isEncCertLoaded for the sign flag, under the b_load_sign_certificate_succeed
        // key.
        signCertLoaded = SaveManager.getInstance().getBoolean("b_load_sign_certificate_succeed", false);
        XLog.e(" bLoad Sign cert is:" + signCertLoaded);
        return signCertLoaded;
    }

    public void setEncCertContent(String encCertContent) {
        this.encCertContent = encCertContent;
        SaveManager.getInstance().saveSecretInfo("encrypt_certificate_content", encCertContent);
    }

    public String getSignCertPrivateKey() {
        if (signCertPrivateKey == null || signCertPrivateKey.isEmpty()) {
            signCertPrivateKey = SaveManager.getInstance().loadSecretInfo("sign_certificate_private_key");
        }
        return signCertPrivateKey;
    }

    public void setSignCertAlias(String signCertAlias) {
        this.signCertAlias = signCertAlias;
        if (signCertAlias != null && !signCertAlias.isEmpty()) {
            BinaryTextCodec.decode(signCertAlias);
        }
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }

    public void setEncCertPath(String encCertPath) {
        this.encCertPath = encCertPath;
    }

    public String getSignCertAlias() {
        return signCertAlias;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public void setSignCertSubject(String signCertSubject) {
        this.signCertSubject = signCertSubject;
    }

    public void setSignCertPath(String signCertPath) {
        this.signCertPath = signCertPath;
        if (signCertPath != null && !signCertPath.isEmpty()) {
            BinaryTextCodec.decode(signCertPath);
        }
    }

    public String getPinKey() {
        return pinKey;
    }

    public void setSealKeyId(String sealKeyId) {
        this.sealKeyId = sealKeyId;
    }

    public String getSealKeyId() {
        return sealKeyId;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Lazy reload from encrypt_certificate_content when the field is null or empty, the key that
     * setEncCertContent writes.
     */
    public String getEncCertContent() {
        if (encCertContent == null || encCertContent.isEmpty()) {
            encCertContent = SaveManager.getInstance().loadSecretInfo("encrypt_certificate_content");
        }
        return encCertContent;
    }

    public String getEncCertPrivateKey() {
        if (encCertPrivateKey == null || encCertPrivateKey.isEmpty()) {
            encCertPrivateKey = SaveManager.getInstance().loadSecretInfo("encrypt_certificate_private_key");
        }
        return encCertPrivateKey;
    }

    public void setCertState(int certState) {
        this.certState = certState;
    }

    public String getSignCertPath() {
        return signCertPath;
    }

    /**
     * Sets every string field to empty, certEnabled to true and certState to 0, in memory only;
     * the two loaded flags and all stored secrets are left as they are.
     */
    public void initFields() {
        this.defaultCertPath = "";
        this.clientName = "";
        this.certPath = "";
        this.certSerial = "";
        this.encCertSubject = "";
        this.signCertSubject = "";
        this.encCertPath = "";
        this.signCertPath = "";
        this.signCertAlias = "";
        this.sealKeyId = "";
        this.pinKey = "";
        this.certIssuer = "";
        this.signKeyAlias = "";
        this.certEnabled = true;
        this.signCertContent = "";
        this.signCertPrivateKey = "";
        this.encCertPassword = "";
        this.keyAlias = "";
        this.encCertContent = "";
        this.encCertPrivateKey = "";
        this.certState = 0;
        this.tempEncData = "";
        this.tempEncPrivateKey = "";
        this.tempSignData = "";
        this.tempSignPrivateKey = "";
    }

    public void setEncCertPassword(String encCertPassword) {
        this.encCertPassword = encCertPassword;
    }

    public String getEncCertPassword() {
        return encCertPassword;
    }

    public void setSignKeyAlias(String signKeyAlias) {
        this.signKeyAlias = signKeyAlias;
    }

    /**
     * Matches setEncCertLoaded for the sign flag: storage first, then the field, then a log line.
     */
    public void setSignCertLoaded(boolean signCertLoaded) {
        SaveManager.getInstance().putBoolean("b_load_sign_certificate_succeed", signCertLoaded);
        this.signCertLoaded = signCertLoaded;
        XLog.e("set sign certificate is :" + signCertLoaded);
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    @Override
    public String toString() {
        return "";
    }
}
