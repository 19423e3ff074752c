/*
 * Plain value holder for a prepaid operator: an int id, a name and a code, set through any
 * constructor or the setters; the empty constructor leaves the strings null and the id 0.
 */
package com.zalrolio;

public class PrepaidOperator {

    int id;
    String operatorName;
    String operatorCode;

    // Empty constructor
    public PrepaidOperator(){

    }
    // constructor
    public PrepaidOperator(String operatorName, String operatorCode){
        this.operatorName = operatorName;
        this.operatorCode = operatorCode;
    }
    public PrepaidOperator(int id, String operatorName, String operatorCode){
        this.id = id;
        this.operatorName = operatorName;
        this.operatorCode = operatorCode;
    }   
 
    public void setId(int id){
        this.id = id;
    }
    public void setOperatorName(String operatorName){
        this.operatorName = operatorName;
    }
    public void setOperatorCode(String operatorCode){
        this.operatorCode = operatorCode;
    }
    /**
     * The stored int is widened to long on return, so values round-trip unchanged.
     */
    public long getId(){
        return this.id;
    }
    public String getOperatorName(){
        return this.operatorName;
    }
    public String getOperatorCode(){
        return this.operatorCode;
    }
}
