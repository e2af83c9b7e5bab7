/*
 * Creates IvmsValidator instances by a short type name. It maps names to classes once, in a lazily
 * created singleton. The map is filled first from "validator" elements in the config.xml resource
 * and then from the ConfigManager section "validator-config". Config entries put later overwrite
 * earlier ones with the same name. build looks up the class, creates a new instance, attaches an
 * IvmsFieldWatcher and applies the params with BeanUtils.populate. It returns null when any of
 * these steps fails. The static buildValidator overloads delegate to the singleton's build.
 */
package com.hikvision.swdf.util.validator;

import com.ivms6.core.util.BeanUtils;
import com.ivms6.core.util.StringUtils;
import com.ivms6.core.util.cm.ConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IvmsValidatorBuilder {

	private static final String DEFAULT_CONFIG = "config.xml";

	public String getDefaultConfig() {
		return DEFAULT_CONFIG;
	}

	private static final Logger log = LoggerFactory.getLogger(IvmsValidatorBuilder.class);

	/**
	 * Filled only during construction and only read afterwards. Publishing the builder through the
	 * volatile field makes these writes visible to later readers.
	 */
	private Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

	private static volatile IvmsValidatorBuilder ivmsValidatorBuilder = null;

	private static final Lock lock = new ReentrantLock();

	/**
	 * Uses double-checked locking. The volatile field lets callers skip the lock once the instance
	 * exists, and the check inside the lock keeps two threads from both constructing it.
	 */
	public static IvmsValidatorBuilder getInstance() {
		if (ivmsValidatorBuilder == null) {
			lock.lock();
			try {
				if (ivmsValidatorBuilder == null) {
					ivmsValidatorBuilder = new IvmsValidatorBuilder();
				}
			} finally {
				lock.unlock();
			}
		}
		return ivmsValidatorBuilder;
	}

	private static final String VALIDATOR_CONFIG_SECTION = "validator-config";

	private static final String VALIDATOR_CONFIG_KEY_START = "validator.config";

	private static final int VALIDATOR_CONFIG_KEY_START_LENGTH = VALIDATOR_CONFIG_KEY_START.length();

	public String getValidatorConfigSection() {
		return VALIDATOR_CONFIG_SECTION;
	}

	public Map<String, String> getSectionMap() {
		return ConfigManager.getSection(this.getValidatorConfigSection());
	}

	/**
	 * 根据配置管理器中的节点初始化class与name的映射.
	 */
	private void addClassMapByConfigManager() {
		Map<String, String> map = this.getSectionMap();
		if (map == null) {
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			if (StringUtils.isBlank(key)) {
				continue;
			}
			if (!StringUtils.startsWith(key, VALIDATOR_CONFIG_KEY_START)) {
				continue;
			}
			// Strips the prefix plus the one character after it. Example: "validator.config.email"
			// becomes "email" (skipping 17 characters). Keys without the prefix are ignored.
			key = StringUtils.substring(key, VALIDATOR_CONFIG_KEY_START_LENGTH + 1);
			String className = entry.getValue();
			try {
				// An entry whose class cannot be loaded is logged and skipped, so the remaining
				// entries still register.
				Class<?> clazz = Class.forName(className);
				classMap.put(key, clazz);
				log.debug("validator config add key:{},class:{}", key, entry.getValue());
			} catch (ClassNotFoundException e) {
				log.warn("config proterities ClassNotFoundException\u3002key:{},vlue:{}", key, className);
				log.warn("config proterities,error:", e);
			}
		}
	}

	protected IvmsValidatorBuilder() {
		// The XML defaults load first, so a config-section entry with the same name replaces the
		// default class.
		addClassMapByDefault();
		addClassMapByConfigManager();
	}

	/**
	 * 校验器构建方法.
	 * 
	 * @param vtype
	 *            校验器类型name
	 * @param params
	 *            参数值
	 * @param valueMap
	 *            需要引用的值的集合
	 * @return IvmsValidator 校验器接口
	 */
	public static IvmsValidator buildValidator(String vtype, Map<String, Object> params,
			Map<String, Object> valueMap) {
		return getInstance().build(vtype, params, valueMap);
	}
	
	
	public static IvmsValidator buildValidator(String vtype, Map<String, Object> params
			) {
		// A typed null local selects the IvmsFieldWatcher overload. A bare null would match both
		// the Map and the IvmsFieldWatcher overloads and fail to compile.
		IvmsFieldWatcher ivmsFieldWatcher=null;
		return getInstance().build(vtype, params, ivmsFieldWatcher);
	}
	
	public static IvmsValidator buildValidator(String vtype) {
		IvmsFieldWatcher ivmsFieldWatcher=null;
		return getInstance().build(vtype, null, ivmsFieldWatcher);
	}

	/**
	 * 校验器构建方法.
	 * 
	 * @param vtype
	 *            校验器类型name
	 * @param params
	 *            参数值
	 * @param valueMap
	 *            需要引用的值的集合
	 * @return IvmsValidator 校验器接口
	 */
	public IvmsValidator build(String vtype, Map<String, Object> params, Map<String, Object> valueMap) {
		// The map is wrapped, not copied, so the validator sees its contents at validation time.
		IvmsFieldWatcher ivmsFieldWatcher = new ParamIvmsFieldWatcher(valueMap);
		return build(vtype, params, ivmsFieldWatcher);
	}
	
	public IvmsValidator build(String vtype, Map<String, Object> params
			) {
		IvmsFieldWatcher ivmsFieldWatcher=null;
		return build(vtype, params, ivmsFieldWatcher);
	}
	
	public IvmsValidator build(String vtype) {
		IvmsFieldWatcher ivmsFieldWatcher=null;
		return build(vtype, null, ivmsFieldWatcher);
	}
	
	/**
	 * 校验器构建方法.
	 * 
	 * @param vtype
	 *            校验器类型name
	 * @param params
	 *            参数值
	 * @param ivmsFieldWatcher
	 *            域监听
	 * @return IvmsValidator 校验器接口
	 */
	public static IvmsValidator buildValidator(String vtype, Map<String, Object> params,
			IvmsFieldWatcher ivmsFieldWatcher) {
		return getInstance().build(vtype, params, ivmsFieldWatcher);
	}

	
	/**
	 * 校验器构建方法.
	 * 
	 * @param vtype
	 *            校验器类型name
	 * @param params
	 *            参数值
	 * @param ivmsFieldWatcher
	 *            域监听
	 * @return IvmsValidator 校验器接口
	 */
	public IvmsValidator build(String vtype, Map<String, Object> params,
			IvmsFieldWatcher ivmsFieldWatcher) {
		IvmsValidator validator = null;
		// Returns null for a blank type or an unregistered name, rather than throwing.
		if (StringUtils.isBlank(vtype)) {
			return validator;
		}
		Class<?> clazz = this.classMap.get(vtype);
		if (clazz == null) {
			return validator;
		}
		try {
			// Each call creates a fresh instance, which needs an accessible no-argument
			// constructor. Any exception here, including a class that does not implement
			// IvmsValidator, is logged and turned into null.
			validator = (IvmsValidator) clazz.newInstance();
			// The watcher is set before params are applied, and is set even when it is null.
			validator.setIvmsFieldWatcher(ivmsFieldWatcher);
			if (params != null) {
				BeanUtils.populate(validator, params);
			}
		} catch (Exception e) {
			log.warn("builder to Validator error, aboutError:" + e);
			validator = null;
		}
		return validator;
	}

	/**
	 * Answers field lookups straight from the map it was given. It keeps that reference, so
	 * entries added later are visible.
	 */
	private static class ParamIvmsFieldWatcher implements IvmsFieldWatcher {

		Map<String, Object> valueMap;

		private ParamIvmsFieldWatcher(Map<String, Object> valueMap) {
			this.valueMap = valueMap;
		}

		@Override
		public Object getFieldValue(String key) {
			return this.valueMap.get(key);
		}

	}

	private void addClassMapByDefault() {
		SAXReader reader = new SAXReader();
		try {
			// getResource resolves the relative name against this class's package. A
			// DocumentException is logged and leaves the map with only the config-section entries.
			Document doc = reader.read(this.getClass().getResource(this.getDefaultConfig()));
			@SuppressWarnings("unchecked")
			Iterator<Element> iterator = doc.getRootElement().elementIterator("validator");
			while (iterator.hasNext()) {
				Element element = iterator.next();
				String name = element.attributeValue("name");
				String className = element.attributeValue("class");
				try {
					Class<?> clazz = Class.forName(className);
					classMap.put(name, clazz);
					log.debug("xml validator config add key:{},class:{}", name, className);
				} catch (ClassNotFoundException e) {
					log.warn("config xml ClassNotFoundException\u3002key:{},vlue:{}", name, className);
					log.warn("config xml,error:", e);
				}
			}
		} catch (DocumentException e) {
			log.error("config.xml file Error aboutError:" + e);
		}
	}

}
