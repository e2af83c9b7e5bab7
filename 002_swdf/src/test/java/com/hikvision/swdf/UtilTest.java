/*
 * Checks utilities that read configuration. It covers error codes looked up by business and
 * method, with log level and batch flag inherited from parents, global exception codes, and
 * business and action listings. It also covers tree building with its JSON round trip, validators
 * built by name, the node definition, and the one warning line written by the system logger.
 */
package com.hikvision.swdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.swdf.core.log.LogLevelType;
import com.hikvision.swdf.core.log.LogResultType;
import com.hikvision.swdf.core.log.SystemLogType;
import com.hikvision.swdf.core.log.impl.DefaultSystemLogger;
import com.hikvision.swdf.util.errorcode.ErrorCode;
import com.hikvision.swdf.util.errorcode.ErrorCodeUtil;
import com.hikvision.swdf.util.tree.TreeNode;
import com.hikvision.swdf.util.tree.TreeUtils;
import com.hikvision.swdf.util.validator.IvmsValidator;
import com.hikvision.swdf.util.validator.IvmsValidatorBuilder;
import com.hikvision.swdf.www.app.DefaultApplicationDefine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

    @Test
    public void errorCodeOfAMethod() {
        // A method code links up through a module to its business. Its full code and its business
        // and module parts are expected to match the values configured for it.
        ErrorCode add = ErrorCodeUtil.getErrorCode("userBiz", "add");
        assertEquals("添加用户", add.getName());
        assertEquals(ErrorCode.ErrorCodeType.METHOD, add.getErrorCodeType());
        assertEquals(LogLevelType.WARN, add.getLogLevelType());
        assertTrue(add.getIsbatch());
        assertEquals("用户模块", add.getParentCode().getName());
        assertEquals("userBiz", add.getParentCode().getParentCode().getId());
        assertEquals("00301200045", add.getAllCode());
        assertEquals("12", add.findBussiness());
        assertEquals("3", add.findModule());

        // The get method of the same business is expected at INFO level and not batch.
        ErrorCode get = ErrorCodeUtil.getErrorCode("userBiz", "get");
        assertEquals(LogLevelType.INFO, get.getLogLevelType());
        assertFalse(get.getIsbatch());

        // silentBiz's run is expected to ignore logging on itself and on its parent, and its
        // generated code is the zero-filled value shown.
        ErrorCode run = ErrorCodeUtil.getErrorCode("silentBiz", "run");
        assertEquals("00000000000", run.generatorHikErrorCode());
        assertTrue(run.isLogLevelTypeIsIgnore());
        assertTrue(run.getIsbatch());
        assertTrue(run.getParentCode().isLogLevelTypeIsIgnore());
        assertFalse(add.getParentCode().isLogLevelTypeIsIgnore());
        ErrorCode module = add.getParentCode();
        // Once its own batch flag is cleared, the module falls back to its parent's flag. The
        // result is false until the business is set to true, then true.
        module.setIsbatch(null);
        assertFalse(module.getIsbatch());
        module.getParentCode().setIsbatch(true);
        assertTrue(module.getIsbatch());
    }

    @Test
    public void errorCodeOfABusinessAndGlobalCodes() {
        // An unknown method falls back to the business code itself, typed BUSINESS.
        ErrorCode business = ErrorCodeUtil.getErrorCode("userBiz", "nomethod");
        assertEquals(ErrorCode.ErrorCodeType.BUSINESS, business.getErrorCodeType());
        assertEquals(LogLevelType.INFO, business.getLogLevelType());
        assertFalse(business.getIsbatch());
        assertEquals("00001200012", business.getAllCode());
        // An unknown business name gives null, and so does a name containing a quote.
        assertNull(ErrorCodeUtil.getErrorCode("noBiz", "add"));
        assertNull(ErrorCodeUtil.getErrorCode("user'Biz", "add"));

        ErrorCode npe = ErrorCodeUtil.getGlobalErrorCode("java.lang.NullPointerException");
        assertEquals("101", npe.getAllCode());
        assertEquals("空指针", npe.getName());
        assertEquals("0", npe.findBussiness());
        // A class name with no match, here one containing a quote, yields the unknown entry with
        // -1 as both code and full code.
        ErrorCode unknown = ErrorCodeUtil.getGlobalErrorCode("java.lang.Other'");
        assertEquals("-1", unknown.getCode());
        assertEquals("-1", unknown.getAllCode());
        assertEquals("未知错误", unknown.getName());
    }

    @Test
    public void businessesAndActs() {
        // A null filter lists every business, two here, and a name filter narrows the list to the
        // one with code 12.
        assertEquals(2, ErrorCodeUtil.getBusiness(null).size());
        List<ErrorCode> users = ErrorCodeUtil.getBusiness("用户");
        assertEquals(1, users.size());
        assertEquals("12", users.get(0).getCode());

        // Actions of business 12 come back in the order add, get, and a name filter leaves one of
        // them. An unknown code or one containing a quote gives an empty list, not null.
        List<ErrorCode> acts = ErrorCodeUtil.getAct("12", null);
        assertEquals(Arrays.asList("add", "get"), Arrays.asList(acts.get(0).getId(), acts.get(1).getId()));
        assertEquals(1, ErrorCodeUtil.getAct("12", "查询").size());
        assertTrue(ErrorCodeUtil.getAct("300", null).isEmpty());
        assertTrue(ErrorCodeUtil.getAct("1'2", null).isEmpty());

        Object doc = ErrorCodeUtil.getErrorCodeConfig();
        // clearCache drops the parsed configuration, so the next call returns a newly loaded
        // object.
        ErrorCodeUtil.clearCache();
        assertNotSame(doc, ErrorCodeUtil.getErrorCodeConfig());
    }

    @Test
    public void buildsATreeAndItsJson() throws Exception {
        // Nodes are given children first, and the root is the node with a null parent id.
        // handleChildren still links them all and returns the root.
        TreeNode root = TreeUtils.handleChildren(Arrays.asList(new TreeNode("a1", "a", "A1"),
                new TreeNode("root", null, "Root"), new TreeNode("a", "root", "A"), new TreeNode("b", "root", "B")));
        assertEquals("root", root.getId());
        assertEquals(2, root.getChildren().size());
        TreeNode a1 = root.findTreeNode("a1");
        assertEquals("A1", a1.getLabel());
        assertEquals("a", a1.getParentNode().getId());
        assertNull(root.findTreeNode("none"));
        assertEquals(4, root.getAll().size());
        // Depth counts from 1 at the root, so a1 (under a, under root) is 3, and the tree's depth
        // is that of its deepest node.
        assertEquals(3, a1.getNodeDepth());
        assertEquals(3, root.getTreeDepth());

        String json = TreeUtils.toJson(root);
        // The JSON omits the parent link and the cls field, yet the parent id still survives the
        // round trip through fromJson.
        assertFalse(json.contains("parentNode"));
        assertFalse(json.contains("cls"));
        TreeNode back = TreeUtils.fromJson(json);
        assertEquals("A1", back.findTreeNode("a1").getLabel());
        assertEquals("a", back.findTreeNode("a1").getParentId());
    }

    @Test
    public void buildsConfiguredValidators() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Parameters arrive as strings, such as minLength "3", and are set on the validator built
        // by name. The values map supplies the field it compares against.
        params.put("minLength", "3");
        params.put("field", "confirm");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("confirm", "abcd");
        IvmsValidator validator = IvmsValidatorBuilder.buildValidator("length", params, values);
        assertTrue(validator instanceof LengthValidator);
        assertTrue(validator.validate("abcd"));
        assertFalse(validator.validate("abc"));
        // Without confirm among the values, the equality check fails even for a value that is long
        // enough.
        assertFalse(IvmsValidatorBuilder.buildValidator("length", params, new HashMap<String, Object>()).validate("abcd"));
        // A blank, unknown or broken name is each expected to yield null rather than throw.
        assertNull(IvmsValidatorBuilder.buildValidator(" "));
        assertNull(IvmsValidatorBuilder.buildValidator("unknown"));
        assertNull(IvmsValidatorBuilder.buildValidator("broken"));
    }

    @Test
    public void readsTheNodeDefinition() {
        // The default definition is expected to expose the index code, plain attributes, and the
        // net zones as a list of maps.
        DefaultApplicationDefine define = new DefaultApplicationDefine();
        assertEquals("svc001", define.getIndexCode());
        assertEquals("swdf", define.getAppAttr("service.name"));
        assertEquals("80", define.getAppAttr("cms.port"));
        @SuppressWarnings("unchecked")
        List<Map<String, String>> zones = (List<Map<String, String>>) define.getAppAttr("services.netzone");
        assertEquals("wan", zones.get(1).get("name"));
        // After reload, the definition is expected to hold six attributes.
        define.reload();
        assertEquals(6, define.getAppAttrs().size());
    }

    @Test
    public void systemLoggerWritesOneWarning() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.err is swapped for a buffer and restored in finally, so later tests write to the
        // real stream.
        System.setErr(new PrintStream(out, true));
        try {
            new DefaultSystemLogger().log("saved", SystemLogType.OPERATION, LogLevelType.ERROR, "admin", "id", "7",
                    LogResultType.SUCCESS);
        } finally {
            System.setErr(err);
        }
        // The ERROR-level call must produce exactly one line, written at WARN, with the log type
        // and level printed by their display names.
        String[] lines = out.toString().trim().split("\n");
        assertEquals(1, lines.length);
        assertTrue(lines[0].contains("WARN"));
        assertTrue(lines[0].contains("saved. LogType:操作日志 LogLevel:错误 creator:admin paramKey:id paramValue:7"));
    }
}
