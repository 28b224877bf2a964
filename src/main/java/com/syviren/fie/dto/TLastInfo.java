/*
 * Mutable state holder pairing a last index, meter, name, time and value, both as text and as a
 * Double, with a current value and three Short counters. No field has an initial value, so
 * everything is null until set; only getDeviceCount and getPos substitute 0 for null.
 */
package com.syviren.fie.dto;

public class TLastInfo {
    private Short LastIndex;
    private String LastMeter;
    private String LastValue;
    private String LastName;
    private Double LastNumValue;
    private String LastTime;
    private Double nowValue;
    private Short DeviceCount;
    private Short TotalCount;
    private Short Pos;

    public Short getLastIndex() {
        return LastIndex;
    }

    public void setLastIndex(Short iLastIndex) {
        this.LastIndex = iLastIndex;
    }

    public String getLastMeter() {
        return LastMeter;
    }

    public void setLastMeter(String LastMeter) {
        this.LastMeter = LastMeter;
    }

    public String getLastValue() {
        return LastValue;
    }

    public void setLastValue(String LastValue) {
        this.LastValue = LastValue;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public Double getLastNumValue() {
        return LastNumValue;
    }

    public void setLastNumValue(Double LastNumValue) {
        this.LastNumValue = LastNumValue;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String LastTime) {
        this.LastTime = LastTime;
    }

    public Double getNowValue() {
        return nowValue;
    }

    public void setNowValue(Double nowValue) {
        this.nowValue = nowValue;
    }

    public Short getDeviceCount() {

        // A null count reads as 0, so callers may unbox the result directly; getTotalCount has no
        // such default and can return null.
        return DeviceCount==null?0:DeviceCount;
    }

    public void setDeviceCount(Short DeviceCount) {

        this.DeviceCount = DeviceCount;
    }

    public Short getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(Short TotalCount) {
        this.TotalCount = TotalCount;
    }

    public Short getPos() {

        // Same null-to-0 default as getDeviceCount; a fresh instance therefore reports position 0
        // but a null last index.
        return Pos==null?0:Pos;
    }

    public void setPos(Short iPos) {

        this.Pos = iPos;
    }

}
