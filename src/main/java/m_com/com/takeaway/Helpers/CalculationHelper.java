/*
 * Splits line amounts into an assessable value and tax parts. When Constant.InclusiveInHotel is 1,
 * the gross is treated as tax-inclusive and the base is backed out of it; otherwise the gross is
 * the base. Every result is rounded to two decimals by formatting and then reparsing.
 */
package m_com.com.takeaway.Helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import m_com.com.takeaway.Constants.Constant;

public class CalculationHelper {

    /**
     * US symbols keep the decimal separator a dot, so Double.parseDouble can read the formatted
     * text whatever the device locale.
     */
    private DecimalFormat dForm = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    public double AssValueCalculation(double GMD,double VAT,double ST,double CESS){
        double assV=0.0;
        if (Constant.InclusiveInHotel==1){
            assV = Double.parseDouble(dForm.format((GMD * 100) / (100 + VAT + ST + CESS)));
        }
        else
            assV=GMD;
        return assV;
    }
    public double VATCalculation(double assV,double VattRate){
        double Vatt = 0.0;
        if (VattRate > 0) {
            double VAT = VattRate / 100;
            Vatt = Double.parseDouble(dForm.format(assV * VAT));
        }
        return Vatt;
    }
    public double STCalculation(double assV,double STRate){
        double ST = 0.0;
        if (STRate > 0) {
            double st = STRate / 100;
            ST = Double.parseDouble(dForm.format(assV * st));
        }
        return ST;
    }
    public double CESSCalculation(double assV,double CessRate){
        double CESS = 0.0;
        if (CessRate > 0) {
            double cess = CessRate / 100;
            CESS = Double.parseDouble(dForm.format(assV * cess));
        }
        return CESS;
    }

    public double SetAssesbleValueFormat(double GMD,double assV,double ST,double VAT,double CESS,double shedcess){

        double AssVal = 0.0;
        if (Constant.InclusiveInHotel==1){
            if (GMD>0) {
                // Pushes rounding drift into the base so the parts sum to GMD. For example, GMD 10
                // with VAT 6 and ST 6 gives a base of 8.93 and each tax 0.54, so the diff is -0.01
                // and the base becomes 8.92.
                double AssValDiff = GMD - (assV + ST + VAT + CESS + shedcess);
                AssVal = Double.parseDouble(dForm.format(assV + AssValDiff));
            }
        }else
            AssVal=assV;
        return AssVal;
    }

}
