package com.zenlatix.waboandroidsdk;

import static org.junit.Assert.*;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.zenlatix.base.ZenlaTixConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Job 1's log project rule: project and endpoint from dataUpdateUrl or dataUpdateProject/Host. */
@RunWith(RobolectricTestRunner.class)
public class WaboAliUploaderTest {
    /**
     * Builds an uploader with null as its second argument and returns "project endpoint" as one
     * string for comparison.
     */
    static String target(String url, String project, String host) throws Exception {
        ZenlaTixConfig c = new ZenlaTixConfig();
        c.dataUpdateUrl = url;
        c.dataUpdateProject = project;
        c.dataUpdateHost = host;
        Object client = get(new WaboAliUploader(RuntimeEnvironment.getApplication(), null, c), "client");
        LogProducerConfig p = (LogProducerConfig) get(client, "config");
        return p.project + " " + p.endpoint;
    }

    /**
     * getDeclaredField finds only fields declared on the object's exact class, not inherited ones,
     * so each name must belong to that class.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void projectAndEndpoint() throws Exception {
        assertEquals("abc cloudfront.net", target("abc.cloudfront.net", null, null));
        assertEquals("log catalog.example.com", target("log.catalog.example.com", null, null));
        assertEquals("u x.com", target("u.x.com", "p", "h.com"));
        assertEquals("p https://h.com", target("nodot", "p", "h.com"));
        assertThrows(IllegalArgumentException.class, () -> target("nodot", "p", null));
    }
}
