/*
 * Models one node of an error-code chain, in which a method code links to its module and the
 * module links to its business, while global codes stand alone. The business number, module
 * number, batch flag and ignore check each walk up parentCode until some node supplies a value, so
 * parents must be linked before these are read.
 */
package com.hikvision.swdf.util.errorcode;

import com.hikvision.swdf.core.log.LogLevelType;
import com.ivms6.core.util.StringUtils;

public class ErrorCode {

    private String           id;

    private String           code;

    private String           name;

    /** 是否是批量接口 */
    private Boolean          isbatch;

    private ErrorCodeType    errorCodeType;

    private ErrorCode        parentCode;

    private LogLevelType     logLevelType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }
    
    /**
     * GLOBAL codes return just their number, so "007" becomes "7" and non-numeric text becomes
     * "0". Every other type gets the composed 11-digit form.
     */
    public String getAllCode(){
        if(errorCodeType==ErrorCodeType.GLOBAL){
            return String.valueOf(parseInt(code));
        }else{
            return generatorHikErrorCode();
        }
    }
    
    /**
     * Returns the code of the nearest BUSINESS node at or above this one. It returns "0" when it
     * meets a GLOBAL node or the chain ends first, so a METHOD node reports its business's number.
     */
    public String findBussiness(){
        if(this.getErrorCodeType()==ErrorCodeType.GLOBAL){
            return "0";
        }else if(this.getErrorCodeType()==ErrorCodeType.BUSINESS){
            return parseInt(code).toString();
        }else{
            ErrorCode parent=this.getParentCode();
            if(parent==null){
                return "0";
            }
            return parent.findBussiness();
        }
    }
    
    /**
     * Same walk as findBussiness, but it stops at MODULE, so a BUSINESS node with no parent yields
     * "0".
     */
    public String findModule(){
        if(this.getErrorCodeType()==ErrorCodeType.GLOBAL){
            return "0";
        }else if(this.getErrorCodeType()==ErrorCodeType.MODULE){
            return parseInt(code).toString();
        }else{
            ErrorCode parent=this.getParentCode();
            if(parent==null){
                return "0";
            }
            return parent.findModule();
        }
    }
        
    /**
     * Null, empty or non-integer text such as "A1" becomes 0 instead of throwing.
     */
    private Integer parseInt(String value){
        if(StringUtils.isEmpty(value)||!value.matches("-?\\d+")){
            return 0;
        }
        return Integer.parseInt(value);
    }
    
    public String generatorHikErrorCode(){
        String business=findBussiness();
        String module=findModule();        
        Integer businessCode=parseInt(business);     
        Integer moduleCode=parseInt(module);    
        Integer errorCode=parseInt(code);
        // Any part outside its field range becomes 0, so the widths of 3, 3 and 5 digits hold.
        // Example: module "2", business "12" and code "34" give "002" + "012" + "00034" =
        // "00201200034", and a business of 300 gives "000" in its place.
        if(businessCode>255||businessCode<0){
            businessCode=0;
        }
        if(moduleCode>255||moduleCode<0){
            moduleCode=0;
        }
        if(errorCode>65535||errorCode<0){
            errorCode=0;
        }
        return StringUtils.leftPad(String.valueOf(moduleCode), 3,"0")
                +StringUtils.leftPad(String.valueOf(businessCode), 3,"0")
                +StringUtils.leftPad(String.valueOf(errorCode), 5,"0");
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The node's own flag wins; otherwise the parent's answer is used, and false when no node up
     * the chain sets one.
     */
    public Boolean getIsbatch() {
        if(isbatch != null){
            return isbatch;
        }
        if(parentCode != null){
            return parentCode.getIsbatch();
        }
        return false;
    }

    public void setIsbatch(Boolean isbatch) {
        this.isbatch = isbatch;
    }

    public ErrorCode getParentCode() {
        return parentCode;
    }

    public void setParentCode(ErrorCode parentCode) {
        this.parentCode = parentCode;
    }

    public static enum ErrorCodeType {
        GLOBAL, BUSINESS, MODULE, METHOD
    }

    public ErrorCodeType getErrorCodeType() {
        return errorCodeType;
    }

    public void setErrorCodeType(ErrorCodeType errorCodeType) {
        this.errorCodeType = errorCodeType;
    }

    /**
     * True only when the nearest node that has a level set has IGNORE; any other set level stops
     * the walk with false.
     */
    public boolean isLogLevelTypeIsIgnore() {
        if (logLevelType != null) {
            return logLevelType.equals(LogLevelType.IGNORE);
        } else if (parentCode != null) {
            return parentCode.isLogLevelTypeIsIgnore();
        }
        return false;
    }

    public LogLevelType getLogLevelType() {
        return logLevelType;
    }

    public void setLogLevelType(LogLevelType logLevelType) {
        this.logLevelType = logLevelType;
    }
}
