/*
 * Edits a set of strings stored as one comma-joined string with a trailing comma, for example
 * "a,b,", as the callback of an optimistic cas loop. process reads the current value from the
 * CasEntry and splits it with stringToArray. It then applies the chosen operation, writes the new
 * string back into the entry with arrayToString and returns a result for the caller. INCREASE
 * appends an item once, REDUCTION drops an item, and CHECK_REDUCTION drops every item found in
 * values unless it is also in objectValues, returning what was dropped. The static helpers are
 * shared with readers such as getList.
 */
package com.hikvision.cms.cache.core.cacheclient.cas;

import com.hikvision.cms.cache.core.cacheclient.cas.process.CasEntry;
import com.hikvision.cms.cache.core.cacheclient.cas.process.ICASProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 以逗号分隔的字符串作为集合进行cas操作的处理器
 */
public class ListProcessor implements ICASProcessor {
	/**
	 * Needed because ICASProcessor extends Serializable.
	 */
	private static final long serialVersionUID = 1L;
	private static final String SPLIT=",";
    /**
     * Chosen at construction; when it is null and value is set, process falls through and returns
     * the current value untouched.
     */
    private OPERATOR_TYPE operatorType;
    /**
     * The single item to add or remove; CHECK_REDUCTION ignores it.
     */
    private String value;
    /**
     * 对于检查减的有效组合
     */
    private String values;
    /**
     * 负面的对象，避免重写。
     */
    private String objectValues;
    /**
     * 操作类型
     */
    public enum OPERATOR_TYPE {
        /**
         * 自增加
         */
        INCREASE,
        /**
         * 自减少
         */
        REDUCTION,
        /**
         * 根据白名单和负面名单来做规则。
         */
        CHECK_REDUCTION;
    }
    /**
     * 构造函数
     * @param operatorType 操作类型
     * @param value 加入集合的值
     */
    public ListProcessor(OPERATOR_TYPE operatorType, String value) {
        super();
        this.operatorType = operatorType;
        this.value = value;
    }
    
    @Override
    public Object process(CasEntry entry) {
        // With no item to add or remove, the entry is left as read, so a cas caller writes back
        // the same value.
        if(value==null && operatorType!=OPERATOR_TYPE.CHECK_REDUCTION){
            return entry.getValue();
        }
        String currentValue=null;//当前值
        // A missing key is treated as an empty list.
        if(entry.getValue()==null){
        	currentValue="";
        }else {
        	currentValue = (String) entry.getValue();
		}
        // Only strings with a comma after their first character are split, so a bare "a" counts as
        // an empty list.
        List<String> currentValueList = stringToArray(currentValue);
        if(this.operatorType==OPERATOR_TYPE.INCREASE){
            // Duplicates are not added and the entry is not changed, e.g. adding b to "a,b,"
            // returns "a,b,", while adding c gives "a,b,c,".
            if(currentValueList.contains(value)){
                //已经存在了，不再操作。
                return currentValue;
            }
            //新的只有在不存在的时候才会进行追加
            currentValueList.add(value);
            String result = arrayToString(currentValueList);
            entry.setValue(result);
            return result;
        }else if(this.operatorType==OPERATOR_TYPE.REDUCTION){
            // List.remove drops only the first equal item; if the item is absent, the list is
            // still rejoined and stored.
            currentValueList.remove(value);
            String result = arrayToString(currentValueList);
            entry.setValue(result);
            return result;
        }else if(this.operatorType==OPERATOR_TYPE.CHECK_REDUCTION){
            // values must be a comma-joined list; without a comma nothing is removed and the entry
            // keeps the value that was read.
            if(values==null||values.indexOf(SPLIT)<0){
                //没有有效值组合，不处理
                return "";
            }
            List<String> valuesList = stringToArray(values);//有效值
            // A null objectValues yields an empty list, so every item that is in values is
            // removed.
            List<String> objectValuesList = stringToArray(objectValues);//无效值

            StringBuffer result=new StringBuffer();//被移除的值
            StringBuffer newValue=new StringBuffer();//保留下来的值
            // Example: current "a,b,c,", values "b,c," and objectValues "c," leave "a,c," in the
            // entry and return "b,".
            for(String v:currentValueList){
                if(StringUtils.isEmpty(v)){
                    continue;
                }
                if(!objectValuesList.contains(v)){
                    //负面清单中没有这个值。
                    if(valuesList.contains(v)){
                        //在有效值中，需要移除。
                        result.append(v).append(SPLIT);
                    }else{
                        newValue.append(v).append(SPLIT);
                    }
                }else{
                    newValue.append(v).append(SPLIT);
                }
            }
            entry.setValue(newValue.toString());
            return result.toString();
        }
        //如果以上都不是，就是不处理了。
        return currentValue;
    }
    public String getValues() {
        return values;
    }
    /**
     * values and objectValues have no constructor argument and must be set before process for
     * CHECK_REDUCTION to remove anything.
     */
    public void setValues(String values) {
        this.values = values;
    }
    public String getObjectValues() {
        return objectValues;
    }
    public void setObjectValues(String objectValues) {
        this.objectValues = objectValues;
    }
    /**
     * @return 操作类型
     */
    public OPERATOR_TYPE getOperatorType() {
        return operatorType;
    }

    /**
     * @param operatorType 操作类型
     */
    public void setOperatorType(OPERATOR_TYPE operatorType) {
        this.operatorType = operatorType;
    }
  
    /**
     * @return 操作的新值
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value 新值
     */
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * string按逗号分隔
     * @param values 字符串
     * @return 数组列表
     */
    public static String[] valuesToArray(String values){
        // Uses the same rule as stringToArray; split drops trailing empty strings, so "a,b,"
        // yields a and b.
        if(values==null||values.indexOf(SPLIT)<1){
            return new String[0];
        }
        return values.split(SPLIT);
    }
    /**
     * 
     * @param values 需要转换的string串
     * @return 返回list列表
     */
    public static List<String> stringToArray(String values){
        List<String> result = new ArrayList<String>();
        // A null string, one without a comma, or one that starts with a comma gives an empty list.
        if(values==null||values.indexOf(SPLIT)<1){
            return result;
        }
        for(String value:values.split(SPLIT)){
            result.add(value);
        }
        return result;
    }
    /**
     * 
     * @param list 需要转换的列表
     * @return 返回String类型串
     */
    public static String arrayToString(List<String> list){
        Iterator<String> it = list.iterator();
        StringBuffer result=new StringBuffer();
        while(it.hasNext()){
            String o = it.next();
            // Null and blank items are dropped, and every kept item gets a trailing comma so the
            // output stays parseable by stringToArray; an empty list gives "".
            if(o==null||o.trim().isEmpty()){
                continue;
            }
            result.append(o).append(SPLIT);
        }
        return result.toString();
    }

}
