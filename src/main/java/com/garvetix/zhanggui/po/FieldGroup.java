package com.garvetix.zhanggui.po;

/**
 * Holds the fields of one ISO 8583 style message as public Strings, one per numbered field (域)
 * named in the Javadoc. Every value is text, and null means the field is absent, which is why each
 * field starts as null; mposSN gets the same null by default. Declaration order does not follow
 * field number (90 sits between 60 and 62, and MachineSerialNumber has no number), so anything
 * building a message from this class should order by field number, not by position here. There are
 * no accessors and nothing is final, so any holder of the object can change any field.
 */
public class FieldGroup {
    /**
     * 06域，发送加密控件
     */
    public String mposSN;

    /**
     * 2 域 Primary Account Number
     */
    public String PrimaryAccountNumber = null;

    /**
     * 3 域 Transaction Processing Code
     */
    public String TransactionProcessingCode = null;

    /**
     * 4 域 Amount of Transactions
     */
    public String AmountOfTransactions = null;

    /**
     * 11 域 System Trace Audit Number
     */
    public String SystemTraceAuditNumber = null;

    /**
     * 12 域 Local Time of Transaction
     */
    public String LocalTimeOfTransaction = null;

    /**
     * 13 域 Local Date of Transaction
     */
    public String LocalDateOfTransaction = null;

    /**
     * 14 域 Date of Expired
     */
    public String DateOfExpired = null;

    /**
     * 16 域 Date of Settlement
     */
    public String DateOfSettlement = null;

    /**
     * Machine Serial Number
     */
    public String MachineSerialNumber = null;

    /**
     * 22 域 Point of Service Entry Mode
     */
    public String PointOfServiceEntryMode = null;

    /**
     * 23 域 Card Sequence Number
     */
    public String CardSequenceNumber = null;

    /**
     * 25 域 Point of Service Condition Mode
     */
    public String PointOfServiceConditionMode = null;

    /**
     * 26 域 Point of Service pin Capture Code
     */
    public String PointOfServicePINCaptureCode = null;

    /**
     * 32 域 Acquiring Institution Identification Code
     */
    public String AcquiringInstitutionIdentificationCode = null;

    /**
     * 35 域 track 2 data
     */
    public String Track2Data = null;

    /**
     * 36 域 Track 3 Data
     */
    public String Track3Data = null;

    /**
     * 37 域 Retrieval Reference Number
     */
    public String RetrievalReferenceNumber = null;

    /**
     * 38 域 Authorization Identification Response Code
     */
    public String AuthorizationIdentificationResponseCode = null;

    /**
     * 39 域 Response Code
     */
    public String ResponseCode = null;

    /**
     * 41 域 Card Acceptor Terminal Identification
     */
    public String CardAcceptorTerminalIdentification = null;

    /**
     * 42 域 Card Acceptor Identification Code
     */
    public String CardAcceptorIdentificationCode = null;

    /**
     * 44 域 Additional Response Data
     */
    public String AdditionalResponseData = null;

    /**
     * 48 域 Additional Data - Private
     */
    public String AdditionalDataPrivate = null;

    /**
     * 49 域 CUR Code of Transaction
     */
    public String CurrencyCodeOfTransaction = null;

    /**
     * 52 域 Personal Identification Number Data
     */
    public String PINData = null;

    /**
     * 53 域 Security Related Control Information
     */
    public String SecurityRelatedControlInformation = null;

    /**
     * 54 域 Balance Amount
     */
    public String BalanceAmount = null;

    /**
     * 55 域 Intergrated Circuit Card System Related Data
     */
    public String IntergratedCircuitCardSystemRelatedData = null;

    /**
     * 56 标准电子现金
     */
    public String PBOC_ELECTRONIC_DATA = null;

    /**
     * 60 域 Reserved Private
     */
    public String ReservedPrivate60 = null;

    /**
     * 90 域 Original Message
     */
    public String OriginalMessage = null;

    /**
     * 62 域 Reserved Private
     */
    public String ReservedPrivate62 = null;

    /**
     * 63 域 Reserved Private
     */
    public String ReservedPrivate63 = null;

    /**
     * 64 域 Message Authentication Code
     */
    public String MessageAuthenticationCode = null;

}
