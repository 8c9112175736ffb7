/*
 * Holds two arrays of user agent strings and returns one entry of the first array at random on
 * each call. Both arrays are decoded through ConfigProvider when an instance's fields are
 * initialized. The same strings are decoded again inside UserAgentProvider.invoke(), and
 * YtHelperBase draws its agent from UserAgentProvider rather than from here.
 */
package app.net.client;

import kotlin.jvm.internal.Intrinsics;

import com.zendarix.payalnik.util.strings.ConfigProvider;

import java.util.Random;

/**
 * Building an instance decodes all 35 strings up front, 26 plus 9, before pickUserAgent is ever
 * called.
 */
public final class RandomUserAgent {

    /**
     * 26 entries in the same order as the first list in UserAgentProvider.invoke(). A change here
     * should be made there too.
     */
    public final String[] userAgents = new String[] {
            ConfigProvider.getInstance().decode("VcBRK4mXSUkNicRMVB1SKNFRPQFVKxUFZ8gXL11VUlFSd1AA"),
            ConfigProvider.getInstance().decode("Gx0RPkDVOJhM2dEYVNwHNJFRbxFWKxESX8lVL11VVtlFZ5wB"),
            ConfigProvider.getInstance().decode("UoUQehDAHdhN1NENVBlHIJFRLoFBKxUSNhAWLtlWT9VHPsVB"),
            ConfigProvider.getInstance().decode("C5RTYhzXUUUYgMEYVdgQaoAReRVBKxUQf8gWLtlWWp1HY5FU"),
            ConfigProvider.getInstance().decode("UoRQN02VSU0YiYRMVx1QbIFRI4VVKxEQK1QXLxFXHgVGUlFV"),
            ConfigProvider.getInstance().decode("FpxQNwjASYkM1ZxMVV1SckARepwBKxURLpQDLB1WE0VGLwVB"),
            ConfigProvider.getInstance().decode("DdxERtjVUE0N2JkMVZwGKlARalwUKxUEa8gCLx1XRxVGJwQV"),
            ConfigProvider.getInstance().decode("DZBTKwzXOdxZnY0YVd1QNJFRalgVKx0Ef0FWLpQDUNFHOogW"),
            ConfigProvider.getInstance().decode("RgREcxmVVMBZzd0bVJVScoARWhFWKx0RPhgCLxwCHwlGLsQV"),
            ConfigProvider.getInstance().decode("VYxFP4jAAlEZnIkNVZgTdoARN8QUKxkFd4lVLtwWDk1SUplW"),
            ConfigProvider.getInstance().decode("S4EEKMGVXUUY5dkbVd1QaMFRPUFAKx0QasFXL1QDZ5FGfhVB"),
            ConfigProvider.getInstance().decode("G5BEc5mVBJEYkAxZVBlSPlARMklVKxkQL9lCLB1CAIVGdlgB"),
            ConfigProvider.getInstance().decode("TwEFM8zXUQxY5Z0ZVRgHakARMQVUKxkEYs1WLtwDH8VTatQA"),
            ConfigProvider.getInstance().decode("C1hQepGAVUkYnYxMVBlTZkARPgwUKxkRPl1WLxFDHMFTJkVA"),
            ConfigProvider.getInstance().decode("AZREQx2VTEUNnskYVNAHdkARX5QBKx0QPV1VLhFWY5gSIg1V"),
            ConfigProvider.getInstance().decode("U0ERM8zUPRUZnokNVNATLNFRI01AKxkFNhgXL9FDA4gGZtQV"),
            ConfigProvider.getInstance().decode("Ep0FatGBOBhZ5ZENVFwSaMFRW9AUKxUEM9VXL11WH4wTLwAU"),
            ConfigProvider.getInstance().decode("OZRTY9zXVchMkQxYVd1TPNFRM0AVKxURNhwVLhFDXpVHVdlV"),
            ConfigProvider.getInstance().decode("ClBQRpmVGRkYkExYVRgTXMFRetFBKx0EW0QCL1gWAkFGYd1V"),
            ConfigProvider.getInstance().decode("F5URbpmVPJhZwBRYVdwHYMFRWplAKxUFX4QXLpFWA4FTetgA"),
            ConfigProvider.getInstance().decode("T8BER52XHJhYlQ0bVNATaIFReh1BKxUFWowCL11CW1wGYd1V"),
            ConfigProvider.getInstance().decode("U0BTZN2ASARYyRxMVNwGKpARP8QVKxEQZUVDLxFWQlgSbh1B"),
            ConfigProvider.getInstance().decode("U4UQZ5DATIUMyJ0MVV1HfIFRY5wVKxURa8wVLFlWX9VTbtFA"),
            ConfigProvider.getInstance().decode("UYRTY9zBQUxZxp0ZVZAGXMFRb1QWKxEQe0VCLt1DVhASIs1B"),
            ConfigProvider.getInstance().decode("PdBTdlTBVgkN2NEYVNVTaMFRXRVBKxERNVlXLxQDHw1TOoQU"),
            ConfigProvider.getInstance().decode("W8hFblDVQUxakIUYVRATXkARe1lVKxkEY8wVLlFCUp1SftgB"),
    };

    /**
     * 9 entries in the same order as the second list in UserAgentProvider.invoke().
     */
    public final String[] ytUserAgents = new String[] {
            ConfigProvider.getInstance().decode("G10FIkDUOh0N1FENVFlSfMFRYplAKxUSe0gDLFlVAgwGf5lB"),
            ConfigProvider.getInstance().decode("A5UEIgWUEdhYyB0YVZVGKpARYhwBKxkRbw1VL51DS1wFbpVB"),
            ConfigProvider.getInstance().decode("H1hQKszBTQUNiYhbVNVGbMFRL4wAKx0EXgVXLhFCZ5lFP8lB"),
            ConfigProvider.getInstance().decode("VkBEIMmXQQUZlIENVdVGIpARX5FWKxUQZkFXLx1CYx1FYtgA"),
            ConfigProvider.getInstance().decode("SshQdpWBTYka5FEYVZ1SYoARdtlAKxkQaglWLllCZ1gFaxwU"),
            ConfigProvider.getInstance().decode("H5xRIwDUXEkM3RhNVRFSekARI8FBKx0QZolVLhAXH81HZxAU"),
            ConfigProvider.getInstance().decode("O5BTI02UTABMlsEZV1FHWkARcl1AKx0EZogCLFFCFglFOsQB"),
            ConfigProvider.getInstance().decode("V0UQRxzUFRxY3dhZVxlSPpARX5VBKx0EMtVWLhVXAglFf1lW"),
            ConfigProvider.getInstance().decode("PxEEc92VFV0NlMxMVNwGfIFRM8QUKxESYkADLxQXRtFHJsVB"),
    };

    /**
     * Each call draws again, so two calls on the same instance can return different agents; no
     * pick is remembered between calls.
     */
    public final String pickUserAgent() {
        // A fresh Random is created on every call, and nextInt(26) yields 0 to 25, so the index
        // always falls inside the array; for example, 0 gives the first entry and 25 the last. An
        // empty array would make nextInt throw IllegalArgumentException.
        int i = (new Random()).nextInt(userAgents.length);
        String userAgent = userAgents[i];

        // Throws NullPointerException naming the expression if decode returned null for the chosen
        // entry, so callers get either a non-null String or an exception.
        Intrinsics.checkNotNullExpressionValue(userAgent, "userAgents[i]");
        return userAgent;
    }
}
