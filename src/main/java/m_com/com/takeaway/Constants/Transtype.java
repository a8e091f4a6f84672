/*
 * Enumerates operation names of the same form as the transType values the request helpers put in
 * their URLs; the enum itself holds no data or behavior.
 */
package m_com.com.takeaway.Constants;

public enum Transtype {

    GetMobileLoginData,
    GetProductGroups,
    GetKotProductRates,
    GetConfigurationValues,
    TakeAwaySave,
    GetMaxTransId,
    GetMaxVN,
    GetTakeAwayProductRates,
    TakeAwayCollectionDetailsReport,
    TakeAwayCollectionSummaryReport,
    TakeAwaySalesDetailReport,
    TakeAwaySalesSummaryReport,
    GetTablewisebillForReprint,
    GetProductGroupsInTakeAway,
    GetBOMDatabyMstId,
    GetOptionData,
    GetProductGroupsOnBack,
    GetRegInfoData,
    GetProductsOnSearch
}
