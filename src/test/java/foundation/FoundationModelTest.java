package foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landeto.Logger.ZLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.constants.LogLevel;
import app.contracts.ConfigResponse;
import app.dns.JsonManager;

@RunWith(RobolectricTestRunner.class)
public class FoundationModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A policy reply (registerWithZIA / downloadPolicy) reaches its model by the JSON names. */
    @Test
    public void policyReplyParsesByAnnotatedNames() {
        String reply = "{\"success\":\"true\",\"postureVersion\":1,\"companyConfigVersion\":2,\"policyVersion\":3,"
                + "\"deviceInfo\":{\"device_id\":\"7\",\"loginName\":\"u@example.test\","
                + "\"smca_response\":{\"smca_id\":\"s\",\"user_id\":\"1\",\"proxy_username\":\"pu\",\"proxy_password\":\"pp\"}},"
                + "\"companyInfo\":{\"companyOrgId\":5,\"cloud_name\":\"zlocal\",\"keepAliveIntSeconds\":\"300\"},"
                + "\"policyInfo\":{\"policy_name\":\"p\",\"log_file_size\":10},"
                + "\"postureInfo\":{\"devicePosture\":[]}}";

        ConfigResponse config = JsonManager.fromJson(reply, ConfigResponse.class);

        assertEquals("true", config.success);
        assertEquals(3, config.policyVersion);
        assertEquals("7", config.deviceInfo.deviceId);
        assertEquals("pu", config.deviceInfo.smcaResponse.proxyUserName);
        assertEquals(5, config.companyInfo.companyOrgId);
        assertEquals("zlocal", config.companyInfo.cloudName);
        assertEquals("p", config.policyInfo.policyName);
        assertEquals(10, config.policyInfo.logFileSize);
        assertTrue(config.postureInfo.devicePosture.isEmpty());
    }

    /** A reply that isn't JSON gives null, which the callers check. */
    @Test
    public void unparsableReplyGivesNull() {
        assertNull(JsonManager.fromJson("{not json", ConfigResponse.class));
    }

    /** logAtLevel writes at the level it is given, so an error line reaches the log file. */
    @Test
    public void logAtLevelWritesAtItsLevel() throws Exception {
        File dir = folder.newFolder("logs");
        ZLogger.init("ZCC_Android", dir.getPath());

        ZLogger.logAtLevel("Tag", "udid failed", LogLevel.ERROR);

        String log = new String(Files.readAllBytes(new File(dir, "ZCC_Android.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains(" E Tag: udid failed"));
    }
}
