/*
 * Reads an error-code XML file from the classpath once, caches the parsed document in static
 * fields, and builds ErrorCode chains or lists from it with XPath queries. The file location comes
 * from the system-constant key errorcode.path, with a built-in default. clearCache drops both the
 * cached path and the document, so the next lookup reloads them. getErrorCode links method, module
 * and business nodes through parentCode so ErrorCode can resolve inherited settings,
 * getGlobalErrorCode never returns null, and the two list methods filter names by substring.
 */
package com.hikvision.swdf.util.errorcode;

import com.hikvision.swdf.core.log.LogLevelType;
import com.ivms6.core.util.ClassLoaderUtil;
import com.ivms6.core.util.CollectionUtils;
import com.ivms6.core.util.IOUtils;
import com.ivms6.core.util.StringUtils;
import com.ivms6.core.util.XMLUtils;
import com.ivms6.core.util.cm.ConfigManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorCodeUtil {

    private static Logger log                 = LoggerFactory.getLogger(ErrorCodeUtil.class);

    /**
     * Cached path; an empty value counts as unset and is looked up again.
     */
    private static String errorCodeFilePath = null;

    /**
     * Parsed document shared by every lookup. It stays null while loading fails, so each later
     * call tries again.
     */
    private static Document doc                   = null;

    private static String getErrorCodeFilePath() {
        if (!StringUtils.isEmpty(errorCodeFilePath)) {
            return errorCodeFilePath;
        }
        // Read from configuration only on first use or after clearCache; an empty or missing
        // setting falls back to the default path below.
        errorCodeFilePath = ConfigManager.getConfiguration("system-constant", "errorcode.path");
        if (StringUtils.isEmpty(errorCodeFilePath)) {
            errorCodeFilePath = "errorcode/errorcode.xml";
        }
        return errorCodeFilePath;
    }
    
    /**
     * Only resets the cache; the file is read again on the next getErrorCodeConfig call.
     */
    public static void clearCache(){
        doc = null;
        errorCodeFilePath = null;
    }

    // XPath 1.0 字符串字面量无法转义单引号，含单引号的值不参与查询
    private static boolean hasQuote(String value) {
        return value != null && value.indexOf('\'') >= 0;
    }

    /**
     * 获取错误码配置文件文档描述对象
     */
    public static Document getErrorCodeConfig() {
        InputStream in = null;
        if (doc == null) {
            String path = getErrorCodeFilePath();
            try {
                in = ClassLoaderUtil.getStream(path);
                // A null stream leaves doc null without logging, a parse failure is logged as a
                // warning, and the finally block closes the stream either way.
                if (in != null) {
                    doc = XMLUtils.getXmlDocment(in);
                }
            } catch (Exception e) {
                log.warn("find file \"" + path + "\" error.", e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        return doc;
    }

    /**
     * 通过接口名称、方法名称获取 ErrorCode 对象
     *
     * @param className
     *            接口名称 ${xxxBiz.xxx}
     * @param method
     *            方法名称 ${method}
     */
    public static ErrorCode getErrorCode(String className, String method) {
        ErrorCode errorCode = null;
        Document document = getErrorCodeConfig();
        // Values containing a single quote skip both queries and yield null, because they are
        // pasted straight into the XPath text.
        if (document != null && !hasQuote(className) && !hasQuote(method)) {
            // 查询方法级别
            Element methodNode = (Element) document.selectSingleNode("/log/business[@id='" + className + "']/module/method[@id='" + method + "']");
            if (methodNode != null) {
                // 方法
                errorCode = new ErrorCode();
                errorCode.setId(method);
                errorCode.setName(methodNode.attributeValue("name"));
                errorCode.setCode(methodNode.attributeValue("code"));
                errorCode.setErrorCodeType(ErrorCode.ErrorCodeType.METHOD);

	            // 方法父配置继承
                String logLevel = methodNode.attributeValue("logLevel");
                // A method without its own logLevel is left unset here and receives the business
                // level further down. A set value must match a LogLevelType name, ignoring case.
                if (!StringUtils.isEmpty(logLevel)) {
                    errorCode.setLogLevelType(LogLevelType.valueOf(StringUtils.defaultIfBlank(logLevel, "DEBUG").toUpperCase()));
                }
                // isbatch stays null when absent, so ErrorCode.getIsbatch falls through the
                // module, which never sets it, to the business.
                String batch = methodNode.attributeValue("isbatch");
                if(StringUtils.isNotBlank(batch)){
                    errorCode.setIsbatch(BooleanUtils.toBoolean(batch));
                }
            
                // 模块
                Element moduleNode = methodNode.getParent();
                // The module node gets no id, log level or batch flag, so every inherited value
                // comes from the business node.
                ErrorCode moduleCode = new ErrorCode();
                moduleCode.setName(moduleNode.attributeValue("name"));
                moduleCode.setCode(moduleNode.attributeValue("code"));
                moduleCode.setErrorCodeType(ErrorCode.ErrorCodeType.MODULE);
                errorCode.setParentCode(moduleCode);

                
                // 业务
                Element businessNode = moduleNode.getParent();
                ErrorCode businessCode = new ErrorCode();
                businessCode.setId(className);
                businessCode.setName(businessNode.attributeValue("name"));
                businessCode.setCode(businessNode.attributeValue("code"));
                // 每个接口为一个业务
                businessCode.setLogLevelType(LogLevelType.valueOf(StringUtils.defaultIfBlank(businessNode.attributeValue("logLevel"), "DEBUG").toUpperCase()));
                businessCode.setIsbatch(BooleanUtils.toBoolean(StringUtils.defaultIfBlank(businessNode.attributeValue("isbatch"), "true")));
                businessCode.setErrorCodeType(ErrorCode.ErrorCodeType.BUSINESS);

                // 方法对象的日志级别
                if (errorCode.getLogLevelType() == null) {
                    errorCode.setLogLevelType(businessCode.getLogLevelType());
                }
                // Completes the method, module, business chain that findBussiness, findModule and
                // the inherited getters walk.
                moduleCode.setParentCode(businessCode);
            } else {
                // 查询业务级别
                Element businessNode = (Element) document.selectSingleNode("/log/business[@id='" + className + "']");
                if (businessNode != null) {
                    errorCode = new ErrorCode();
                    errorCode.setId(className);
                    errorCode.setName(businessNode.attributeValue("name"));
                    errorCode.setCode(businessNode.attributeValue("code"));

                    errorCode.setLogLevelType(LogLevelType.valueOf(StringUtils.defaultIfBlank(businessNode.attributeValue("logLevel"), "DEBUG").toUpperCase()));
                    errorCode.setIsbatch(BooleanUtils.toBoolean(StringUtils.defaultIfBlank(businessNode.attributeValue("isbatch"), "true")));
                    errorCode.setErrorCodeType(ErrorCode.ErrorCodeType.BUSINESS);
                }
            }
        }
        return errorCode;
    }

    public static ErrorCode getGlobalErrorCode(String id) {
        ErrorCode errorCode = null;
        Document document = getErrorCodeConfig();
        if (document != null && !hasQuote(id)) {
            // Matches an exception with this id under any direct child of the global element.
            Element exceptionNode = (Element) document.selectSingleNode("/log/global/*/exception[@id='" + id + "']");
            if (exceptionNode != null) {
                errorCode = new ErrorCode();
                errorCode.setId(id);
                errorCode.setCode(exceptionNode.attributeValue("code"));
                errorCode.setName(exceptionNode.attributeValue("name"));
                errorCode.setErrorCodeType(ErrorCode.ErrorCodeType.GLOBAL);
            }
        }

        // Unknown or quoted ids still get a GLOBAL code "-1" with a fixed unknown-error name, so
        // callers never receive null.
        if (errorCode == null) {
            errorCode = new ErrorCode();
            errorCode.setId(id);
            errorCode.setCode("-1");
            errorCode.setName("未知错误");
            errorCode.setErrorCodeType(ErrorCode.ErrorCodeType.GLOBAL);
        }
        return errorCode;
    }

    /**
     * 获取业务列表
     */
    public static List<ErrorCode> getBusiness(String name) {
        List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();
        Document document = getErrorCodeConfig();
        if (document != null) {
            // No value is pasted into this query, so no quote check is needed; the name filter is
            // applied by substring below.
            List<Element> businesses = document.selectNodes("/log/business");
            if (CollectionUtils.isNotEmpty(businesses)) {
                String n = null;
                for (Element e : businesses) {
                    n = e.attributeValue("name");
                    // Businesses without a name are never listed, even when no filter is given.
                    if (StringUtils.isBlank(n)) {
                        continue;
                    }
                    // A blank filter keeps every named business; otherwise the name must contain
                    // the filter, so "ser" matches "User".
                    if (!StringUtils.isBlank(name)) {
                        if (StringUtils.isNotBlank(n) && n.indexOf(name) < 0) {
                            continue;
                        }
                    }
                    ErrorCode errorCode = new ErrorCode();
                    errorCode.setId(e.attributeValue("id"));
                    errorCode.setCode(e.attributeValue("code"));
                    errorCode.setName(e.attributeValue("name"));
                    errorCodes.add(errorCode);
                }
            }
        }
        return errorCodes;
    }

    /**
     * 获取操作列表
     */
    public static List<ErrorCode> getAct(String id, String name) {
        List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();
        Document document = getErrorCodeConfig();
        if (document != null) {
            List<Element> methods = null;
            // id is matched against the business code attribute, not its id. A blank or quoted id
            // leaves methods null and the result empty.
            if (StringUtils.isNotBlank(id) && !hasQuote(id)) {
                // Selects method elements one level below any child of the matched business.
                methods = document.selectNodes("/log/business[@code='" + id + "']/*/method");
            }
            if (CollectionUtils.isNotEmpty(methods)) {
                String n = null;
                for (Element e : methods) {
                    n = e.attributeValue("name");
                    if (StringUtils.isBlank(n)) {
                        continue;
                    }
                    // 常规情况下按照设定的日志级别即可
                    if (StringUtils.equals(LogLevelType.IGNORE.name(),
                            e.attributeValue("logLevel"))) {
                        continue;
                    }
                    // 方法没有设定日志级别需要判断从父标签开始判断
                    if (StringUtils.isBlank(e.attributeValue("logLevel"))) {
                        // Two levels up from the method is the business element, whose logLevel
                        // decides when the method sets none; the module's level is not consulted.
                        Element p = e.getParent().getParent();
                        if (p == null) {
                            continue;
                        }
                        if (StringUtils.equals(LogLevelType.IGNORE.name(),
                                p.attributeValue("logLevel"))) {
                            continue;
                        } else {
                            // Both branches apply the same substring name filter before adding the
                            // entry.
                            if (!StringUtils.isBlank(name)) {
                                if (StringUtils.isNotBlank(n)
                                        && n.indexOf(name) < 0) {
                                    continue;
                                }
                            }
                            ErrorCode errorCode = new ErrorCode();
                            errorCode.setId(e.attributeValue("id"));
                            errorCode.setCode(e.attributeValue("code"));
                            errorCode.setName(e.attributeValue("name"));
                            errorCodes.add(errorCode);
                        }
                    } else {
                        if (!StringUtils.isBlank(name)) {
                            if (StringUtils.isNotBlank(n)
                                    && n.indexOf(name) < 0) {
                                continue;
                            }
                        }
                        ErrorCode errorCode = new ErrorCode();
                        errorCode.setId(e.attributeValue("id"));
                        errorCode.setCode(e.attributeValue("code"));
                        errorCode.setName(e.attributeValue("name"));
                        errorCodes.add(errorCode);
                    }
                }
            }
        }
        return errorCodes;
    }
}
