/*
 * Checks JsonUtil's fallbacks. An error answer keeps its header but gives a null body, and
 * non-JSON text gives "" and null. A null body, a body without a list and an empty list all give
 * an empty list.
 */
package com.brarinor.modules.spec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void textWithoutAnswerBodyOrListGivesNullOrEmpty() throws Exception {
        String error = "{\"header\":{\"code\":\"2\",\"errorInfo\":\"unknown companyId 4\"}}";
        assertEquals("2", JsonUtil.getHeaderCode(error));
        assertEquals("unknown companyId 4", JsonUtil.getHeaderErrorInfo(error));
        assertNull(JsonUtil.getBodyJsonObject(error));
        assertNull(JsonUtil.getBodyJsonObject("<html>Bad Gateway</html>"));
        assertEquals("", JsonUtil.getHeaderCode("<html>Bad Gateway</html>"));

        // Each prefix getter goes through the same list reading, so one case per getter covers
        // null, missing and empty.
        assertTrue(JsonUtil.getListContentTopMap(null).isEmpty());
        assertTrue(JsonUtil.getListContentActivityMap(new JSONObject("{}")).isEmpty());
        assertTrue(JsonUtil.getListContentCouponMap(new JSONObject("{\"list\":[]}")).isEmpty());
    }
}
