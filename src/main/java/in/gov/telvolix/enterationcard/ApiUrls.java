package in.gov.telvolix.enterationcard;

public class ApiUrls {


    public static String initUrl = "https://services.example/rcMob/init.php";
    public static String servicesUrl = "https://services.example/rcMob/services.php";
    public static String nameCorrectionUrl = "https://services.example/rcMob/mobileApp_namecorr.php";
    public static String commonFunctionUrl = "https://services.example/rcMob/mobileApp_commonFunction_latest.php";
    public static String nameCorrSaveUrl = "https://services.example/rcMob/mobileApp_nameCorrSave.php";
    public static String certificateAddUrl = "https://services.example/rcMob/mobileApp_certificateAdd.php";
    public static String reductionMemberUrl = "https://services.example/rcMob/mobileApp_reductionMem.php";
    public static String reductionSaveUrl = "https://services.example/rcMob/mobileApp_reductionSave.php";
    public static String addBankUrl = "https://services.example/rcMob/mobileApp_addBank.php";
    public static String bankAccountUrl = "https://services.example/rcMob/mobileApp_bankAccount.php";
    public static String professionChangeUrl = "https://services.example/rcMob/mobileApp_professionchange.php";
    public static String residenceStatusUrl = "https://services.example/rcMob/mobileApp_changeresidence_status.php";
    public static String addressChangeUrl = "https://services.example/rcMob/mobileApp_addresschange.php";
    public static String ardChangeUrl = "https://services.example/rcMob/mobileApp_ardchange.php";
    public static String ardChangeSaveUrl = "https://services.example/rcMob/mobileApp_ardChaSave.php";
    public static String transferMemberUrl = "https://services.example/rcMob/mobileApp_transferMember.php";
    public static String  transferMemberAltUrl = "https://services.example/rcMob/mobileApp_transferMember.php";
    public static String transferCardUrl = "https://services.example/rcMob/mobileApp_transferCard.php";
    public static String surrenderCardUrl = "https://services.example/rcMob/mobileApp_surrenderCard.php";
    public static String addressSaveUrl = "https://services.example/rcMob/mobileApp_addressSave.php";
    public static String generalDetailsUrl = "https://services.example/rcMob/mobileApp_generalDetails.php";
    public static String duplicateRcUrl = "https://services.example/rcMob/mobileApp_duplicateRc.php";
    public static String ownershipChangeUrl = "https://services.example/rcMob/mobileApp_ownershipchange.php";

    public static String additionMemberUrl = "https://services.example/rcMob/mobileApp_additionMember_latest.php";
    public static String fetchRcDataUrl = "https://epos.example/AndroidService/AppService/MobileApp/fetchRCData/";
    public static String englishDataUrl = "https://services.example/rcMob/mobileApp_EnglishData.php";
    public static String initAltUrl = "https://services.example/rcMob/init.php";
    public static String adhaarDetailsUrl = "https://services.example/rcMob/mobileApp_adhaardetails.php";
    public static String adhaarUpdateUrl ="https://services.example/rcMob/adhar_update_test.php";
    public static String lpgDetailsUrl = "https://services.example/rcMob/mobileApp_lpgdetails_latest.php";
    public static String newRcUrl = "https://services.example/rcMob/mobileApp_NewRC.php";
    public static String userLoginUrl = "https://services.example/rcMob/mobileApp_userlogin.php";
    public static String addTransferredCardUrl = "https://services.example/rcMob/mobileApp_add_transsfered_card.php";
    public static String paymentSuccessUrl = "https://services.example/rcMob/PaymentSuccess.php";
    public static String paymentFailedUrl = "https://services.example/rcMob/PaymentFailed.php";

    static {
        String sampleFetchUrl = fetchRcDataUrl + " MobileApp/fetchRCData/0000000000";
    }

}
