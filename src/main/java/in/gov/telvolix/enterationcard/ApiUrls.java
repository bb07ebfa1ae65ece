/*
 * Holds the address of each server endpoint the app calls, as public static strings that each pass
 * once through server() while the class loads. The rewrite happens in static initialisers, so the
 * system property must be set before any code first touches ApiUrls. Setting it later changes
 * nothing, although the fields are not final and can still be reassigned one by one.
 */
package in.gov.telvolix.enterationcard;

public class ApiUrls {

    /**
     * Scheme and host of every server address come from the system property
     * "enterationcard.server" where it is set (runs and tests point it at the local server in
     * stubs/server), else they stay as the address gives them.
     */
    static String server(String url) {
        // Null when the property is unset, and then every address is returned unchanged.
        String host = System.getProperty("enterationcard.server");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * Most endpoints share one host and the rcMob path, and the rewrite swaps only the host, so a
     * local server has to answer on these same paths.
     */
    public static String initUrl = server("https://services.example/rcMob/init.php");
    public static String servicesUrl = server("https://services.example/rcMob/services.php");
    public static String nameCorrectionUrl = server("https://services.example/rcMob/mobileApp_namecorr.php");
    public static String commonFunctionUrl = server("https://services.example/rcMob/mobileApp_commonFunction_latest.php");
    public static String nameCorrSaveUrl = server("https://services.example/rcMob/mobileApp_nameCorrSave.php");
    public static String certificateAddUrl = server("https://services.example/rcMob/mobileApp_certificateAdd.php");
    public static String reductionMemberUrl = server("https://services.example/rcMob/mobileApp_reductionMem.php");
    public static String reductionSaveUrl = server("https://services.example/rcMob/mobileApp_reductionSave.php");
    public static String addBankUrl = server("https://services.example/rcMob/mobileApp_addBank.php");
    public static String bankAccountUrl = server("https://services.example/rcMob/mobileApp_bankAccount.php");
    public static String professionChangeUrl = server("https://services.example/rcMob/mobileApp_professionchange.php");
    public static String residenceStatusUrl = server("https://services.example/rcMob/mobileApp_changeresidence_status.php");
    public static String addressChangeUrl = server("https://services.example/rcMob/mobileApp_addresschange.php");
    public static String ardChangeUrl = server("https://services.example/rcMob/mobileApp_ardchange.php");
    public static String ardChangeSaveUrl = server("https://services.example/rcMob/mobileApp_ardChaSave.php");
    public static String transferMemberUrl = server("https://services.example/rcMob/mobileApp_transferMember.php");
    /**
     * Same address as transferMemberUrl, so both resolve the same way under any property value.
     */
    public static String  transferMemberAltUrl = server("https://services.example/rcMob/mobileApp_transferMember.php");
    public static String transferCardUrl = server("https://services.example/rcMob/mobileApp_transferCard.php");
    public static String surrenderCardUrl = server("https://services.example/rcMob/mobileApp_surrenderCard.php");
    public static String addressSaveUrl = server("https://services.example/rcMob/mobileApp_addressSave.php");
    public static String generalDetailsUrl = server("https://services.example/rcMob/mobileApp_generalDetails.php");
    public static String duplicateRcUrl = server("https://services.example/rcMob/mobileApp_duplicateRc.php");
    public static String ownershipChangeUrl = server("https://services.example/rcMob/mobileApp_ownershipchange.php");

    public static String additionMemberUrl = server("https://services.example/rcMob/mobileApp_additionMember_latest.php");
    /**
     * The one endpoint on another host. The rewrite replaces this host with the same property
     * value, so one local server must serve both sets of paths.
     */
    public static String fetchRcDataUrl = server("https://epos.example/AndroidService/AppService/MobileApp/fetchRCData/");
    public static String englishDataUrl = server("https://services.example/rcMob/mobileApp_EnglishData.php");
    /**
     * Same address as initUrl.
     */
    public static String initAltUrl = server("https://services.example/rcMob/init.php");
    public static String adhaarDetailsUrl = server("https://services.example/rcMob/mobileApp_adhaardetails.php");
    public static String adhaarUpdateUrl =server("https://services.example/rcMob/adhar_update_test.php");
    public static String lpgDetailsUrl = server("https://services.example/rcMob/mobileApp_lpgdetails_latest.php");
    public static String newRcUrl = server("https://services.example/rcMob/mobileApp_NewRC.php");
    public static String userLoginUrl = server("https://services.example/rcMob/mobileApp_userlogin.php");
    public static String addTransferredCardUrl = server("https://services.example/rcMob/mobileApp_add_transsfered_card.php");
    public static String paymentSuccessUrl = server("https://services.example/rcMob/PaymentSuccess.php");
    public static String conversionUrl = server("https://services.example/rcMob/mobileApp_rcConversion.php");
    public static String paymentFailedUrl = server("https://services.example/rcMob/PaymentFailed.php");

    static {
        // Static blocks run after the field initialisers above them, so fetchRcDataUrl already
        // holds the rewritten address here.
        String sampleFetchUrl = fetchRcDataUrl + " MobileApp/fetchRCData/0000000000";
    }

}
