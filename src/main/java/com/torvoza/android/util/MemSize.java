/*
 * Memory size as a value in one of four binary units. Conversions pass through bytes, so 1.5 MB
 * converts to 1536 KB.
 */
package com.torvoza.android.util;

import java.text.NumberFormat;

public final class MemSize {
    
    private double size;
    
    private Unit unit;
    
    private MemSize(double size, Unit unit){
        this.size = size;
        this.unit = unit;
    }
    
    public MemSize convert(Unit toUnit){
        return unit.convert(size, toUnit);
    }
    
    public MemSize convertToHighestHumanReadableForm(){
        if(unit.equals(Unit.GB)){
            return this;
        }
        // Steps one unit up while the result stays above 1. 1536 KB becomes 1.5 MB, and 0.0015 GB
        // is not above 1, so 1.5 MB is kept. Exactly 1024 B converts to 1 KB, which is not above
        // 1, so 1024 B is kept.
        MemSize tmp = this.convert(Unit.values()[unit.ordinal()+1]);
        if(tmp.size <= 1){
            return this;
        }
        return tmp.convertToHighestHumanReadableForm();
    }
    
    public double getSize() {
        return size;
    }
    
    public Unit getUnit() {
        return unit;
    }
    
    public String toString(){
        NumberFormat nf = NumberFormat.getInstance();
        // Uses the default locale's number format with at most one decimal digit.
        nf.setMaximumFractionDigits(1);
        return nf.format(size) + " " + this.unit;
    }
    
    public enum Unit{
        
        B(1), KB(Math.pow(2, 10)), MB(Math.pow(2, 20)), GB(Math.pow(2, 30));
        
        private double multiplier;
        
        private Unit(double multiplier){
            this.multiplier = multiplier;
        }
        
        private MemSize convert(double size, Unit toUnit){
            double bytes = size*multiplier;
            return toUnit.create(bytes/toUnit.multiplier);
        }
        
        public MemSize create(double size){
            return new MemSize(size, this);
        }
    }

}
