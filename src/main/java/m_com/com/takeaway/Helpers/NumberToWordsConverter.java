/*
 * Spells a whole number in English words using the Indian grouping of hundreds, thousands, lakhs
 * and crores.
 */
package m_com.com.takeaway.Helpers;

public class NumberToWordsConverter {

    public static final String[] units = { "", "One", "Two", "Three", "Four",
            "Five", "Six", "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve",
            "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen",
            "Eighteen", "Nineteen" };

    public static final String[] tens = { "", "", "Twenty", "Thirty", "Forty",
            "Fifty", "Sixty", "Seventy", "Eighty", "Ninety" };

    public String convert(final int n) {
        // Each branch takes off the highest group and recurses on the remainder, adding a
        // separator only when the remainder is nonzero, and 0 gives an empty string. For example,
        // 123456 gives convert(1) + " Lakh " + convert(23456), which is "One Lakh Twenty Three
        // Thousand Four Hundred and Fifty Six".
        return n < 0 ? "Minus " + convert(-n) : n < 20 ? units[n] : n < 100 ? tens[n / 10]
                + ((n % 10 != 0) ? " " : "") + units[n % 10]
                : n < 1000 ? units[n / 100] + " Hundred"
                + ((n % 100 != 0) ? " and " : "") + convert(n % 100)
                : n < 100000 ? convert(n / 1000) + " Thousand"
                + ((n % 1000 != 0) ? " " : "") + convert(n % 1000)
                : n < 10000000 ? convert(n / 100000) + " Lakh"
                + ((n % 100000 != 0) ? " " : "") + convert(n % 100000)
                : convert(n / 10000000) + " Crore"
                + ((n % 10000000 != 0) ? " " : "") + convert(n % 10000000);
    }
}
