/*
 * Carries a network setting, a static flag plus address, mask, gateway and up to two DNS servers,
 * across process boundaries as a Parcelable. The shorter constructors chain to the six-argument
 * one and leave every omitted field null. writeToParcel and the private Parcel constructor must
 * keep the same field order, since a Parcel is read back strictly in the order it was written.
 */
package com.dallalix.controlsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class NetConfig implements Parcelable {
    public boolean mIsStatic;
    public String mAddress;
    public String mMask;
    public String mGateway;
    public String mDns1;
    public String mDns2;

    /**
     * Omitted fields stay null; for example NetConfig(true, a, m, g) leaves mDns1 and mDns2 null.
     */
    public NetConfig(boolean isstatic) {
        this(isstatic,null,null,null,null,null);
    }
    
    public NetConfig(boolean isstatic, String address, String mask, String gateway) {
        this(isstatic,address,mask,gateway,null,null);
    }

    public NetConfig(boolean isstatic, String address, String mask, String gateway, String dns) {
        this(isstatic,address,mask,gateway,dns,null);
    }

    public NetConfig(boolean isstatic, String address, String mask, String gateway, String dns1, String dns2) {
        mIsStatic = isstatic;
        mAddress = address;
        mMask = mask;
        mGateway = gateway;
        mDns1 = dns1;
        mDns2 = dns2;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flag is written as int 1 or 0; writeString accepts null, so unset fields survive the
        // round trip as null.
        out.writeInt(mIsStatic ? 1 : 0);
        out.writeString(mAddress);
        out.writeString(mMask);
        out.writeString(mGateway);
        out.writeString(mDns1);
        out.writeString(mDns2);
    }

    /**
     * Parcelable needs this public static CREATOR so the framework can rebuild instances, and
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<NetConfig> CREATOR
            = new Parcelable.Creator<NetConfig>() {
        public NetConfig createFromParcel(Parcel in) {
            return new NetConfig(in);
        }

        public NetConfig[] newArray(int size) {
            return new NetConfig[size];
        }
    };

    private NetConfig(Parcel in) {
        // Any stored int other than 1 reads back as false. The reads must follow writeToParcel's
        // order exactly: swapping two lines would silently put, say, the mask into mAddress.
        mIsStatic = in.readInt() == 1;
        mAddress = in.readString();
        mMask = in.readString();
        mGateway = in.readString();
        mDns1 = in.readString();
        mDns2 = in.readString();
    }

    @Override
    public String toString() {
        return "NetConfig{" +
                "mIsStatic=" + mIsStatic +
                ", mAddress=" + mAddress +
                ", mMask=" + mMask +
                ", mGateway=" + mGateway +
                ", mDns1=" + mDns1 +
                ", mDns2=" + mDns2 +
                '}';
    }
}
