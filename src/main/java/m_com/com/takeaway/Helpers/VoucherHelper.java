/*
 * Builds the XML fragments, as plain strings, that describe one takeaway sale: the header,
 * voucher, product rows, ledger postings and payment collection. One helper is made per
 * transaction, and the trans id and menu item id given to it are written into every element. The
 * constructor also records the current time, which the header, product and collection fragments
 * use for due dates and similar fields. GetLedgerXelementData builds each posting pair through the
 * private GetLedgerCommonXElement. Each public method uses only its arguments and the
 * constructor's fields, so they can be called in any order.
 */
package m_com.com.takeaway.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import m_com.com.takeaway.Model.LoginData;
import m_com.com.takeaway.Model.TakeAwayBodyData;

public class VoucherHelper {

    String _transId = "";
    int _menuItemId = 0;

    /**
     * Locale.US keeps the digits and separators of formatted dates ASCII whatever the device
     * locale is, so the output always has the yyyy-MM-dd and HH:mm:ss shapes.
     */
    SimpleDateFormat dtFyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat dtFHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Placeholder written where a date attribute has no real value, such as BRSClearDate in the
     * header and Date1 in each product row.
     */
    String defaultDate = "1800-01-01";

    /**
     * Taken once in the constructor, so every due date and reference date produced by one helper
     * shows the same day, even when the calls run across midnight.
     */
    Date currentDate;

    public VoucherHelper(String transId, int menuItemId) {
        _transId = transId;
        _menuItemId = menuItemId;
        currentDate = new Date();

    }

    /**
     * The voucher Date comes from hDate, while DueDate, RefBillDate and LRDate come from the
     * construction time. The inclusive and cardpayment flags are written into OrderVNoId and
     * MRVNoId, and contraAccId also fills BEDAccountId. All other dimension ids are fixed at zero.
     */
    public String GetHeaderXelementData(Date hDate, long executiveId, String branchId, String locationId, String accId, String contraAccId, String priceListId,
                                        int inclusive, int cardpayment, String vatAccId, String roundOfAccId, String taxClassId, String currencyId, String binId) {
        String _hdate = dtFyyyyMMdd.format(hDate);
        String _currentDate = dtFyyyyMMdd.format(currentDate);

        String xele = "<HeaderData  MenuItemId='" + _menuItemId + "' TransId='" + _transId + "' " +
                "Date='" + _hdate + "' DueDate='" + _currentDate + "' BranchId='" + branchId + "' LocationId='" + locationId + "' " +
                "AccountId='" + accId + "' ContraAccountId='" + contraAccId + "' VoucherTypeId='0' ExecutiveId='" + executiveId + "' " +
                "DepartmentId='0' DivisionId='0' ProjectId='0' ProfitCentreId='0' CostCentreId='0' WarehouseId='0' AreaId='0' BeatId='0' RouteId='0' " +
                "TaxTypeId='0' PriceListId='" + priceListId + "' AgentId='0' TransporterId='0' OrderVNoId='" + inclusive + "' MRVNoId='" + cardpayment + "' " +
                "RefBillNo=' ' RefBillDate='" + _currentDate + "' LRNo='' LRDate='" + _currentDate + "' Remarks='' " +
                "VATAccountId='" + vatAccId + "' RoundoffAccountId='" + roundOfAccId + "' CSTAccountId='0' TaxClassId='" + taxClassId + "' " +
                "ServiceTaxAccountId='0' BEDAccountId='" + contraAccId + "' EdCessAccountId='0' SHEdCessAccountId='0' Broker='' Waybill='' Vehicle='' Driver='' CurrencyId='" + currencyId + "' " +
                "ExchangeRateTypeId='0' ExchangeRate='1' BinId='" + binId + "' BRSStatus='' BRSClearDate='" + defaultDate + "' />";


        return xele;

    }

    public String GetVoucherXelementData(String vs, int vn, String userId, Date createdDate) {

        // One createdDate is formatted twice, so CreatedDate and CreatedTime always describe the
        // same instant.
        String xele = "<VoucherData TransId='" + _transId + "' MenuItemId='" + _menuItemId + "' VS='" + vs + "' VN='" + vn + "' UserId='" + userId + "' Status='0' CreatedDate='" + dtFyyyyMMdd.format(createdDate) + "' CreatedTime='" + dtFHHmmss.format(createdDate) + "' />";

        return xele;

    }

    /**
     * Emits one ProductsData element per list item inside a Products wrapper, so an empty list
     * gives just "<Products></Products>".
     */
    public String GetProductsXelementData(List<TakeAwayBodyData> bodyList, long executiveId, String locationId, String binId, String contraAccId) {
        String xele = "<Products>";
        int i = 0;
        String _currentDate = dtFyyyyMMdd.format(currentDate);
        for (TakeAwayBodyData data : bodyList) {
            // RNo counts from 1 in list order. GetLedgerXelementData numbers its item postings the
            // same way, so the two fragments line up by row.
            i = i + 1;
            // Discounts are fixed at zero, which is why GrossMinusDisc repeats Gross. Tax rates
            // and amounts are copied straight from the item.
            String xeleData = "<ProductsData TransId='" + _transId + "' MenuItemId='" + _menuItemId + "' RNo='" + i + "' ProductId='" + data.MstId + "' ContraAccountId='" + contraAccId + "' " +
                    "UnitId='" + data.Unit + "' CF='1' Qty='" + data.Qty + "' FreeUnitId='0' FreeCF='0' FreeQty='0' FreeQtyInBase='0' Rate='" + data.Rate + "' Gross='" + data.Gross + "' " +
                    "DiscRate='0' Disc='0' AddlDiscRate='0' AddlDisc='0' GrossMinusDisc='" + data.Gross + "' AssVal='" + data.AssVal + "' " +
                    "ServiceTaxRate='" + data.STRate + "' ServiceTax='" + data.ST + "' BEDRate='0' BED='0' EdCessRate='" + data.EdCessRate + "' EdCess='" + data.EdCess + "' SHEdCessRate='0' SHEdCess='0' " +
                    "CSTRate='0' CST='0' VATRate='" + data.VATRate + "' VAT='" + data.VAT + "' Net='" + data.Net + "' ExecutiveId='" + executiveId + "' " +
                    "DepartmentId='0' DivisionId='0' ProjectId='0' ProfitCentreId='0' CostCentreId='0' BinId='" + binId + "' WarehouseId='0' AreaId='0' BeatId='0' RouteId='0' LineInfo='' LocationId='" + locationId + "' " +
                    "AgentId='0' TransporterId='0' MRP='' MRPAmount='" + data.Qty * 1 + "' PendingId='0' SizeId='0' ColorId='0' DueDate='" + _currentDate + "' Narration1='' Narration2='' Narration3='' Narration4='' Narration5='' " +
                    "Date1='" + defaultDate + "' Date2='" + _currentDate + "' Date3='" + _currentDate + "' CustomsDutyRate='0' CustomsDuty='0' " +
                    "AddlDutyRate='0' AddlDuty='0' TypeId='0' SubTypeId='0' StyleId='0' VariantId='0' MarginRate='0' SDiscRate='0' RackId='0' StyleNo='' UPLUG='0' />";
            xele = xele + xeleData;
        }
        xele = xele + "</Products>";

        return xele;
    }

    /**
     * Builds one LedgerData element, with doubles written in Java's default form (50 becomes
     * "50.0"). For ledgerType true the accounts stay as given, and the value is the debit. For
     * false the two accounts swap and the value becomes the credit. When roundOff is also set, the
     * value fills both debit and credit. For example, accId A, contra P and value 50 give A/P with
     * Debit 50, Credit 0 for true, and P/A with Debit 0, Credit 50 for false.
     */
    private String GetLedgerCommonXElement(String date, String branchId, String accId, String contraAccId, double value, int rno, boolean ledgerType, boolean roundOff) {
        String acc = "";
        String contraAcc = "";
        double debit = 0;
        double credit = 0;

        if (ledgerType) {
            acc = accId;
            contraAcc = contraAccId;
            debit = value;
            credit = 0;
        } else {

            if (roundOff) {
                acc = contraAccId;
                contraAcc = accId;
                debit = value;
                credit = value;
            } else {
                acc = contraAccId;
                contraAcc = accId;
                debit = 0;
                credit = value;
            }
        }

        // The CC amounts always repeat Debit and Credit.
        String xele = "<LedgerData TransId='" + _transId + "' MenuItemId='" + _menuItemId + "' RNo='" + rno + "' Date='" + date + "' BranchId='" + branchId + "' AccountId='" + acc + "' ContraAccountId='" + contraAcc + "' " +
                "Debit='" + debit + "' Credit='" + credit + "' Narration='' TabId='0' DebitInCC='" + debit + "' CreditInCC='" + credit + "' />";

        return xele;
    }

    /**
     * Each item writes a forward and a reversed pair for its AssVal against SalesAccountId. Its
     * VAT, ST and EdCess amounts each add a pair against CashAccountId only when positive. Then
     * the bill-level Cash, Card, Refund and RoundOff amounts add their own pairs. For example, two
     * items where only the first has VAT give two pairs with RNo 1, then one pair with RNo 2, then
     * the summary pairs.
     */
    public String GetLedgerXelementData(List<TakeAwayBodyData> bodyList, Date hDate, LoginData headerData, TakeAwayBodyData summaryData) {
        String xele = "<Ledger>";
        int i = 0;

        String _hdate = dtFyyyyMMdd.format(hDate);

        for (TakeAwayBodyData data : bodyList) {
            i = i + 1;
            //AssVal
            String assValXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.SalesAccountId, headerData.Party, data.AssVal, i, true, false);
            xele = xele + assValXeleData;
            //reverse
            assValXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.SalesAccountId, headerData.Party, data.AssVal, i, false, false);
            xele = xele + assValXeleData;

            // A zero or negative tax amount writes nothing, not a zero-valued pair.
            if (data.VAT > 0) {
                //VAT
                String vatXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, data.VAT, i, true, false);
                xele = xele + vatXeleData;
                //reverse
                vatXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, data.VAT, i, false, false);
                xele = xele + vatXeleData;
            }

            if (data.ST > 0) {
                //ST
                String stXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, data.ST, i, true, false);
                xele = xele + stXeleData;
                //reverse
                stXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, data.ST, i, false, false);
                xele = xele + stXeleData;
            }

            if (data.EdCess > 0) {
                //Ed Cess
                String cessXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, data.EdCess, i, true, false);
                xele = xele + cessXeleData;
                //reverse
                cessXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, data.EdCess, i, false, false);
                xele = xele + cessXeleData;
            }
        }

        // Summary postings always use RNo 1, so they share the row number of the first item.
        if (summaryData.Cash > 0) {
            //Cash
            String cashXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, summaryData.Cash, 1, true, false);
            xele = xele + cashXeleData;
            //reverse
            cashXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, summaryData.Cash, 1, false, false);
            xele = xele + cashXeleData;
        }

        // Card is posted against CardAccountId. Every other summary amount, Refund and RoundOff
        // included, is posted against CashAccountId.
        if (summaryData.Card > 0) {
            //Card
            String cardXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CardAccountId, headerData.Party, summaryData.Card, 1, true, false);
            xele = xele + cardXeleData;
            //reverse
            cardXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CardAccountId, headerData.Party, summaryData.Card, 1, false, false);
            xele = xele + cardXeleData;
        }

        if (summaryData.Refund > 0) {
            //Refund
            String refundXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, summaryData.Refund, 1, true, false);
            xele = xele + refundXeleData;
            //reverse
            refundXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, summaryData.Refund, 1, false, false);
            xele = xele + refundXeleData;
        }

        // Any non-zero round-off writes a pair with its signed amount, so a bill rounded down
        // gives negative figures.
        if (summaryData.RoundOff != 0) {
            //RoundOff
            double roundoffDr = summaryData.RoundOff;
            // Passing roundOff true makes the reversed entry carry the amount as both debit and
            // credit, not only as credit.
            String roundOffXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, roundoffDr, 1, true, true);
            xele = xele + roundOffXeleData;
            //reverse
            roundOffXeleData = GetLedgerCommonXElement(_hdate, headerData.BranchId, headerData.CashAccountId, headerData.Party, roundoffDr, 1, false, true);
            xele = xele + roundOffXeleData;
        }


        xele = xele + "</Ledger>";

        return xele;
    }


    /**
     * Only Customer and MobileNo go through escapeXmlAttr. Amounts and account ids are written as
     * they are. DOB gets the construction date, and the bill discount and loyalty fields are fixed
     * at zero.
     */
    public String GetCollectionXelementData(LoginData headerData, TakeAwayBodyData summaryData) {
        String _currentDate = dtFyyyyMMdd.format(currentDate);

        String xele = "<CollectionData MenuItemId='" + _menuItemId + "' TransId='" + _transId + "' " +
                "CashAccountId='" + headerData.CashAccountId + "' CardAccountId='" + headerData.CardAccountId + "' VATAccountId='0' RoundoffAccountId='" + headerData.RoundoffAccountId + "' " +
                "Cash='" + summaryData.Cash + "' Card='" + summaryData.Card + "' Roundoff='" + summaryData.RoundOff + "' AfterRoundoff='0' BillDiscount='0' BillValue='" + summaryData.BillValue + "' Refund='" + summaryData.Refund + "' " +
                "Customer='" + escapeXmlAttr(headerData.CustomerName) + "' MobileNo='" + escapeXmlAttr(headerData.MobileNo) + "' Email='' DOB='" + _currentDate + "' BillNo='' InstrumentNo='' InstrumentDetails='' CreditVoucherAmount='0' ExchangeAmount='0' RedimValue='0' LoyalityAccId='0' CouponsAmount='0' CouponAccId='0' />";

        return xele;

    }

    // Escapes user-entered text for use inside a single-quoted XML attribute
    private static String escapeXmlAttr(Object value) {
        // String.valueOf turns a null argument into the text "null", so a missing customer name or
        // mobile number appears as that word and not as an empty attribute.
        String text = String.valueOf(value);
        // Ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time. For example, "A&B's" becomes "A&amp;B&apos;s".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&apos;")
                .replace("\"", "&quot;");
    }
}
