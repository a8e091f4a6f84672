/*
 * Checks the money rules other code builds on: tax and assessable-value maths in
 * CalculationHelper, bill round-off in TakeAwayScreen.UpdateFooter, the ledger and product XML
 * from VoucherHelper, and the defaults the login screen keeps when its settings can't be read.
 * Several of these read static Constant fields, so each test sets the fields it depends on, and
 * the @After method puts back the values the other tests assume.
 */
package m_com.com.takeaway;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import backoffice.BackOffice;
import m_com.com.takeaway.Constants.Constant;
import m_com.com.takeaway.Helpers.CalculationHelper;
import m_com.com.takeaway.Helpers.VoucherHelper;
import m_com.com.takeaway.Model.LoginData;
import m_com.com.takeaway.Model.TakeAwayBodyData;
import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The rules the jobs rest on: taxes, round-off, ledger rows and settings that can't be read. */
public class RulesTest extends AppTest {
    final CalculationHelper ch = new CalculationHelper();

    /**
     * Test order is not fixed and these fields are static, so a leftover inclusive flag or German
     * locale would change the tax results in whatever test runs next.
     */
    @After
    public void exclusive() {
        Constant.InclusiveInHotel = 0;
        Locale.setDefault(Locale.US);
    }

    @Test
    public void taxesAreAddedToExclusiveAmountsAndBackedOutOfInclusiveOnes() {
        Constant.InclusiveInHotel = 0;
        // In exclusive mode the assessable value is the amount itself, and tax is later added on
        // top of it.
        assertEquals(118.0, ch.AssValueCalculation(118, 5, 0, 0), 0);
        assertEquals(8.47, ch.SetAssesbleValueFormat(10, 8.47, 0, 1.52, 0, 0), 0);
        Constant.InclusiveInHotel = 1;
        // In inclusive mode the 5% tax is backed out: 118 / 1.05 = 112.38095, which gives 112.38.
        assertEquals(112.38, ch.AssValueCalculation(118, 5, 0, 0), 0);
        // The check adds back up: 112.38 × 5% = 5.619, which rounds to 5.62, and 112.38 + 5.62 =
        // 118.00.
        assertEquals(5.62, ch.VATCalculation(112.38, 5), 0);
        assertEquals(0.0, ch.STCalculation(112.38, 0), 0);
        // In inclusive mode the value becomes 10 − 1.52 = 8.48, so value plus taxes equals the
        // amount of 10. In exclusive mode the 8.47 passed in is kept.
        assertEquals(8.48, ch.SetAssesbleValueFormat(10, 8.47, 0, 1.52, 0, 0), 0);
        // A zero amount gives a zero assessable value rather than a negative remainder.
        assertEquals(0.0, ch.SetAssesbleValueFormat(0, 8.47, 0, 1.52, 0, 0), 0);
        // A locale that writes decimals with a comma must not change the rounded tax.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(5.62, new CalculationHelper().VATCalculation(112.38, 5), 0);
    }

    @Test
    public void theFooterRoundsTheBillHalfUpAndTakesItInCash() {
        TakeAwayScreen screen = new TakeAwayScreen();
        // UpdateFooter adds each line into this summary, so it starts empty, and the second call
        // builds on the first.
        screen._summaryData = new TakeAwayBodyData();
        TakeAwayBodyData a = new TakeAwayBodyData(), b = new TakeAwayBodyData();
        a.Net = 10.25;
        b.Net = 20.25;
        b.Gross = 20;
        b.DiscRate = 10;
        screen.UpdateFooter(a);
        // 10.25 rounds to a bill of 10.
        assertEquals(10.0, screen._summaryData.BillValue, 0);
        screen.UpdateFooter(b);
        // The discount is gross times the rate: 20 × 10% = 2.
        assertEquals(2.0, b.Disc, 0);
        // The nets add to 10.25 + 20.25 = 30.5, and half up gives 31 with a round-off of +0.5. The
        // whole bill is put into Cash.
        assertEquals(31.0, screen._summaryData.BillValue, 0);
        assertEquals(0.5, screen._summaryData.RoundOff, 1e-9);
        assertEquals(31.0, screen._summaryData.Cash, 0);
    }

    @Test
    public void theLedgerHasTaxRowsOnlyForPositiveAmountsAndPairsForEveryAmount() throws Exception {
        LoginData header = new LoginData();
        header.SalesAccountId = "205";
        header.CashAccountId = "201";
        header.CardAccountId = "202";
        header.Party = "206";
        TakeAwayBodyData line = new TakeAwayBodyData(), summary = new TakeAwayBodyData();
        line.AssVal = 100;
        line.VAT = 2.5;
        line.ST = 0;
        summary.Cash = 50;
        summary.Card = 55;
        summary.RoundOff = -0.2;
        // The header accounts are sales 205, cash 201, card 202 and party 206. The line's service
        // tax is 0, so it must give no row.
        String ledger = new VoucherHelper("1", 2765).GetLedgerXelementData(Arrays.asList(line), new Date(), header, summary);
        // Ten rows in all, five of which are matched exactly below.
        assertEquals(10, ledger.split("<LedgerData").length - 1);
        assertEquals(1, ledger.split("AccountId='205' ContraAccountId='206' Debit='100.0' Credit='0.0'").length - 1);
        assertEquals(1, ledger.split("AccountId='206' ContraAccountId='201' Debit='0.0' Credit='2.5'").length - 1);
        assertEquals(1, ledger.split("AccountId='202' ContraAccountId='206' Debit='55.0'").length - 1);
        assertEquals(1, ledger.split("AccountId='206' ContraAccountId='202' Debit='0.0' Credit='55.0'").length - 1);
        // A negative round-off is still posted, with the same value as both debit and credit.
        assertEquals(1, ledger.split("AccountId='206' ContraAccountId='201' Debit='-0.2' Credit='-0.2'").length - 1);

        summary.RoundOff = 0;
        summary.Card = 0;
        // With no product lines, no card and no round-off, only the cash of 50 is left, and it
        // still gives a pair of rows.
        assertEquals(2, new VoucherHelper("1", 2765).GetLedgerXelementData(Collections.emptyList(), new Date(), header, summary)
                .split("<LedgerData").length - 1);
        // getAttribute returns an empty string both when Narration5 is absent and when it is
        // empty, so either passes.
        String products = new VoucherHelper("1", 2765).GetProductsXelementData(Arrays.asList(line), 0, "1", "1", "206");
        assertEquals("", ((Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(products))).getElementsByTagName("ProductsData").item(0)).getAttribute("Narration5"));
    }

    @Test
    public void optionsAndPrinterSettingsThatCanNotBeReadKeepTheirDefaults() throws Exception {
        // The back office serves an unreadable settings file, and the app is pointed at its port.
        BackOffice bad = BackOffice.start(0, "src/test/resources/bad-settings.xml");
        IpConstants.PortNo = String.valueOf(bad.port());
        // Each field starts at 5, a value none of the expected results uses, so every assertion
        // proves the login screen wrote the field.
        Constant.takeawayprints = 5;
        Constant.printerType = 5;
        Constant.isVSConfig = 5;
        TakeAwayLoginScreen.EnableBOMOption = 5;
        Constant.InclusiveInHotel = 5;
        Robolectric.buildActivity(TakeAwayLoginScreen.class).setup();
        // isVSConfig reaching 0 is the sign that loading has finished, so the back office is
        // stopped only after this.
        waitFor(() -> Constant.isVSConfig == 0);
        bad.stop();
        assertEquals(0, TakeAwayLoginScreen.EnableBOMOption);
        assertEquals(0, Constant.InclusiveInHotel);
        // The number of prints and the printer type fall back to 1, and the printer address falls
        // back to a fixed default.
        assertEquals(1, Constant.takeawayprints);
        assertEquals(1, Constant.printerType);
        assertEquals("192.168.1.204", Constant.takeAwayprinterip);
    }
}
