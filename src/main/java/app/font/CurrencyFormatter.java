/*
 * Formats float amounts as text. formatString checks and parses a string value. formatNumberStyled
 * turns the precision label into a digit count and formats the number with it. It can then rewrite
 * the result without a decimal point or strip trailing zeros, while formatNumber never strips.
 */
package app.font;

import android.util.Log;

public class CurrencyFormatter {





    public String formatNumber(Float inputNumber, String precisionLabel) {
        boolean isInt = false;
        return formatNumberStyled(inputNumber, precisionLabel, isInt);
    }

    public String formatNumberStyled(Float input, String decimalTicker, boolean isInt) {
        String maxPrecision;
        boolean isAutoDecimal = false;
        // Any label other than the six "(Auto)" names is used as the digit count itself. It must
        // be a non-negative integer string such as "2", or String.format throws.
        switch (decimalTicker) {

            case "(Auto) 3-Significant":
                maxPrecision = AppUtils.formatWithPrecision(input, 3);
                break;
            case "(Auto) 4-Significant":
                maxPrecision = AppUtils.formatWithPrecision(input, 4);
                break;
            case "(Auto) 3-Significant PRO":
                isAutoDecimal = true;
                maxPrecision = AppUtils.formatWithPrecision(input, 3);
                break;
            case "(Auto) 4-Significant PRO":
                isAutoDecimal = true;
                maxPrecision = AppUtils.formatWithPrecision(input, 4);
                break;
            case "(Auto) 5-Significant":
                maxPrecision = AppUtils.formatWithPrecision(input, 5);
                break;
            case "(Auto) 6-Significant":
                maxPrecision = AppUtils.formatWithPrecision(input, 6);
                break;

            default:
                maxPrecision = decimalTicker;

        }


        // Example: with precision "2", 3.14159f becomes "3.14".
        String numberFormated = (String.format("%." + maxPrecision + "f", input));
        // Example with precision "3": 0.012f gives "0.012", then "0012", "12" and finally "12*".
        // An all-zero result keeps one zero, so "0.000" ends as "0*".
        if (isAutoDecimal) {
            //IF IS AUTO, REMOVE DECIMALS TO SHOW AS SMALL CHARS
            numberFormated = numberFormated.replace(".", "");
            numberFormated = numberFormated.replaceFirst("^0+(?!$)", ""); //Remove leading zeros
            numberFormated = numberFormated + "*";
        }

        //REMOVE TRAILING ZEROS
        if (isInt) {
            // This runs only when a '.' is present, so "120" keeps its zeros, "12.500" becomes
            // "12.5" and "12.000" becomes "12". PRO results have no '.', so they are never trimmed
            // here.
            if (numberFormated.indexOf(".") >= 0) {

                numberFormated = numberFormated.replaceAll("0*$", "");

                //MAKE INVISIBLE TRAILING . is was the last character
                numberFormated = numberFormated.replaceAll("\\.$", "");
            }
        }


        return numberFormated;
    }


    public String formatString(String input, String precision, boolean cleanZeros) {

        // Null gives "NA!" and "NA" passes through unchanged. Anything that fails to parse,
        // including an empty string or a null precision, is caught and returns an empty string.
        if (input == null) {
            Log.e("Currency_Formatter", "*** Null Value to format! ***");
            return "NA!";
        }

        String strOut = "";
        try {
            if (input.equals("NA")) {
                strOut = "NA";
            } else if (!input.equals("NA")) {

                if (Float.valueOf(input) != null) {
                    if (precision.equals("0")) {

                        //Convert the value to Round Float as string
                        input = String.valueOf(Float.valueOf(Math.round(Float.valueOf(input))));
                        strOut = formatNumberStyled(Float.valueOf(input), precision, cleanZeros);

                    } else {
                        //Return Original float
                        strOut = formatNumberStyled(Float.valueOf(input), precision, cleanZeros);
                    }

                }

            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strOut;
    }





}
