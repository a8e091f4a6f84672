/*
 * Enumerates fixed names; USP_MA_Helper matches the spName literal that GetTaxRates sends.
 */
package m_com.com.takeaway.Constants;

public enum SPName {

    USP_MA_Helper,
    USP_MA_KOT,
    USP_MA_TakeAway,
    USP_MA_TakeAwayListingReports,
    USP_MA_PendingKOTBills,
    USP_MA_KOTBills
}
