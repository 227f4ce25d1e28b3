/*
 * MQTT message that can be written to a Parcel, with an extra messageId string. writeToParcel
 * emits the payload bytes, the QoS, a two-element boolean array of retained and duplicate flags,
 * then messageId. The Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package messaging;

import android.os.Parcel;
import android.os.Parcelable;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ParcelableToken extends MqttMessage implements Parcelable {
    public String messageId = null;

    public static final Creator<ParcelableToken> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new ParcelableToken(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new ParcelableToken[size];
        }
    };

    public ParcelableToken(Parcel src) {
        super(src.createByteArray());
        setQos(src.readInt());
        boolean[] flags = src.createBooleanArray();
        checkMutable();
        setRetained(flags[0]);
        setDuplicate(flags[1]);
        messageId = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(getPayload());
        dest.writeInt(getQos());
        dest.writeBooleanArray(new boolean[]{isRetained(), isDuplicate()});
        dest.writeString(messageId);
    }

    /**
     * Copies payload, QoS and the retained and duplicate flags from another message; messageId is
     * not copied and stays null.
     */
    public ParcelableToken(MqttMessage options) {
        super(options.getPayload());
        setQos(options.getQos());
        boolean e2 = options.isRetained();
        checkMutable();
        setRetained(e2);
        setDuplicate(options.isDuplicate());
    }
}
