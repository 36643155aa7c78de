/*
 * Turns a server push payload into a packet with an action, a typed body and a validity window.
 * parse can first Base64-decode and DES-decrypt the text before reading the JSON fields. isValid
 * then tells whether the current time lies inside the window. Any failure along the way gives null
 * rather than an exception.
 */
package app.push;

import android.text.TextUtils;

import util.Base64Codec;
import util.Logger;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPacket {

    public static final String SALT = "YOUR_DES_KEY";
    public static final String DES_KEY = "YOUR_KEY_HERE";
    public static final int VERSION = 1;
    public int action;
    public PacketBody body = new PacketBody();
    public long startTime;
    public long endTime;

    /**
     * Builds the DES key from the key text's bytes in the platform default charset; DESKeySpec
     * uses the first 8 bytes and fails on a shorter key. Errors are printed and null is returned.
     */
    public static byte[] decryptDes(byte[] data, String PASSWORD_CRYPT_KEY) {
        SecureRandom random = new SecureRandom();
        // 创建一个DESKeySpec对象
        DESKeySpec desKey;
        byte[] decryptData = null;
        try {
            desKey = new DESKeySpec(PASSWORD_CRYPT_KEY.getBytes());
            // 创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 将DESKeySpec对象转换成SecretKey对象
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);
            decryptData = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptData;
    }

    public static PushPacket parse(String txt, boolean needDecrypt) {
        if (TextUtils.isEmpty(txt)) {
            return null;
        }
        PushPacket packet = null ;
        try {
            JSONObject data = null;
            if (needDecrypt) {
                // If decryption fails, ds is null and new String throws, which the catch below
                // turns into a null result.
                byte[] ds = decryptDes(Base64Codec.decode(txt), SALT);
                String parserData = new String(ds);
                Logger.d("parserData:解密后数据:" + parserData);
                data = new JSONObject(parserData);
            } else {
                Logger.d("原始的数据:" + txt);
                data = new JSONObject(txt);
            }

            PushPacket parsed = new PushPacket();
            // The required shape is {action, body: {type, data: {...}}, expire: {start_time,
            // end_time}}; any missing key throws JSONException, and parse then returns null.
            parsed.action = data.getInt("action");

            JSONObject body = data.getJSONObject("body");
            parsed.body.type = body.getInt("type");
            // The data object is kept as its JSON text, for the receiver to parse according to the
            // body type.
            parsed.body.data = body.getJSONObject("data").toString();

            JSONObject expire = data.getJSONObject("expire");
            parsed.startTime = expire.getLong("start_time");
            parsed.endTime = expire.getLong("end_time");
            // Assigned only after every field is read, so a partly filled packet is never
            // returned.
            packet = parsed;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    public boolean isValid() {
        long now = System.currentTimeMillis();
        // Both bounds are exclusive and compared with currentTimeMillis, so they are in
        // milliseconds; a packet is invalid at exactly start_time.
        return now > startTime && now < endTime;
    }

    /**
     * An inner class, so each body holds a reference to its PushPacket.
     */
    public class PacketBody {
        public int type;
        public String data;
    }
}
