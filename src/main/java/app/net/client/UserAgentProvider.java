/*
 * Function0 lambda whose invoke() decodes two arrays of user agent strings and returns a random
 * entry from the first. YtHelperBase wraps INSTANCE in LazyKt.lazy for each helper, so each helper
 * runs invoke() at most once, on its first getUserAgent() call, and keeps that string for as long
 * as the helper lives.
 */
package app.net.client;

import kotlin.jvm.internal.Intrinsics;

import com.zendarix.payalnik.util.strings.ConfigProvider;

import java.util.Random;

/**
 * Shared initializer passed to LazyKt.lazy for YtHelperBase.userAgent. Each run of invoke()
 * returns one randomly chosen entry from the first list.
 */
public final class UserAgentProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    /**
     * Holds no state, so one instance can serve every lazy delegate, and each lazy keeps its own
     * cached result.
     */
    public static final UserAgentProvider INSTANCE = new UserAgentProvider();

    public UserAgentProvider() {
        // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments, which matches
        // Function0.
        super(0);
    }

    /**
     * Results are not remembered here, and any caching comes from the lazy wrapper, so two direct
     * calls to invoke() may return two different agents.
     */
    @Override
    public Object invoke() {
        // Every entry is decoded through ConfigProvider each time invoke() runs, before any choice
        // is made. This list has 26 entries and matches RandomUserAgent.userAgents in content and
        // order. A change here should be made there too.
        String[] userAgentsForYtHelper = new String[]{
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
        String[] ytUserAgents = new String[]{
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
        // nextInt(length) gives 0 to 25 for the 26 entries, so index 25 maps to the last entry.
        // The Random is new on each run, and all 35 decodes have already happened by this point.
        int i = (new Random()).nextInt(userAgentsForYtHelper.length);

        // Each agent has the same chance of being picked, 1 in 26.
        String userAgent = userAgentsForYtHelper[i];

        // Fails with NullPointerException if decode returned null for the chosen entry; a null in
        // an entry that was not picked goes unnoticed.
        Intrinsics.checkNotNullExpressionValue(userAgent, "userAgentsForYtHelper[i]");
        // Returned as Object to fit Function0, and YtHelperBase.getUserAgent casts it back to
        // String.
        return userAgent;
    }
}
