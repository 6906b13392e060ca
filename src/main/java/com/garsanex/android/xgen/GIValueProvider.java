/*
 * Holds the values passed to its constructor and returns them through the GameValuesProvider
 * interface. The player level is turned into a string, debug mode and GCM are fixed at false, and
 * the sender ID is fetched fresh on each request.
 */
package com.garsanex.android.xgen;

import com.gameinsight.fzmobile.service.GameValuesProvider;

import java.net.URI;
import java.net.URISyntaxException;

public class GIValueProvider implements GameValuesProvider
{
    public GIValueProvider(String host, String consumerKey, String secretKey, String version, String deviceId, int level)
    {
        try
        {
            // A malformed host is swallowed, leaving mHost null, so getHost then returns null.
            mHost = new URI(host);
        }
        catch (URISyntaxException e)
        {
        }

        mConsumerKey = consumerKey;
        mConsumerSercret = secretKey;
        mDeviceId = deviceId;
        mVers = version;
        mPlayerLevel = level;
    }

    @Override
    public String getConsumerKey()
    {
        return mConsumerKey;
    }

    @Override
    public String getConsumerSecret()
    {
        return mConsumerSercret;
    }

    @Override
    public String getGameVersion()
    {
        return mVers;
    }

    public String getPlayerId()
    {
        return mDeviceId;
    }

    @Override
    public String getPlayerLevel()
    {
        // Converted on each call, so level 12 is reported as "12".
        return String.valueOf(mPlayerLevel);
    }

    @Override
    public URI getHost()
    {
        return mHost;
    }

    @Override
    public boolean isDebugMode()
    {
        return false;
    }

    @Override
    public boolean isGcmEnabled()
    {
        // Fixed at false, even though getCustomGcmSenderID still supplies an ID.
        return false;
    }

    @Override
    public String getCustomGcmSenderID()
    {
        // Not stored; read from AndroidPushNotificationManager on every call.
        return AndroidPushNotificationManager.getSenderID();
    }

    private static final long serialVersionUID = 7037202059706276201L;

    private URI mHost;
    private String mConsumerKey;
    private String mConsumerSercret;
    private String mDeviceId;
    private String mVers;
    private int mPlayerLevel;
}
