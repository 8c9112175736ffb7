/*
 * Checks that three user agents all come from the userAgents array of the codes: the one
 * RandomUserAgent.pickUserAgent returns, the one a ScrobbleRequest reports and the one
 * UserAgentProvider gives. Twenty picks exercise the random choice.
 */
package app.net.client;

import static org.junit.Assert.assertTrue;

import com.zendarix.payalnik.AppTest;
import com.zendarix.payalnik.api.servers.youtu.YTS;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The user agents are picked from their lists. */
public class UserAgentTest extends AppTest {

    @Test
    public void agentsComeFromTheirLists() {
        activity();
        YTS yts = new YTS();
        RandomUserAgent random = yts.getCodes().getUserAgents();
        List<String> agents = Arrays.asList(random.userAgents);
        for (int i = 0; i < 20; i++) assertTrue(agents.contains(random.pickUserAgent()));
        assertTrue(agents.contains(new ScrobbleRequest(yts.getCodes()).getUserAgent()));
        assertTrue(agents.contains((String) UserAgentProvider.INSTANCE.invoke()));
    }
}
