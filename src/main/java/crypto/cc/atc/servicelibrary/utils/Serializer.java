package crypto.cc.atc.servicelibrary.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Turns the stored text of a feed, Java serialization in Base64, back into its object.
 */
public class Serializer {

    /**
     * @return the object, or null when the text can't be read back
     */
    public static Object deserialize(String data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
