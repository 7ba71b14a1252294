/*
 * Adapts a card-reader SDK object, obtained from SE10JiFuImp.getInstance(), to a listener-style
 * swiper interface; results and errors come back through the CSwiperStateChangedListener passed to
 * the constructor. Reading the KSN and swiping each run on a new thread, so those listener calls
 * arrive on that thread, not the caller's. setAmount stores the amount and display text that the
 * next startCSwiper hands to swipeCard, so it has to be called before a swipe.
 * connectBluetoothDevice sets up the device by address and then connects, mapping the connect
 * result to one of two listener callbacks.
 */
package com.evretec.se10.jifupay;

import android.content.Context;

import com.jf.template.impl.CSwiperStateChangedListener;
import com.ixvazo.mpossdk.bluetooth.ConnectListener;
import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.ixvazo.mpossdk.exception.SDKException;
import com.ixvazo.mpossdk.impl.SE10JiFuImp;
import com.ixvazo.mpossdk.model.DeviceInfo;
import com.ixvazo.mpossdk.model.SwipeCardResponse;
import com.ixvazo.mpossdk.util.StringUtil;

public class CHXSwiperController {

    SE10JiFuImp swipeSE10Imp;
    CSwiperStateChangedListener cSwiperListener;
    Context mContext;

    /**
     * Stays null until setAmount is called; it is passed to swipeCard as it is.
     */
    String amount = null;
    String display = "";


    public CHXSwiperController(Context context, CSwiperStateChangedListener sCSwiperListener) {
        this.mContext = context;
        this.cSwiperListener = sCSwiperListener;
        swipeSE10Imp = SE10JiFuImp.getInstance();
        // The same listener is also registered on the SDK object, so it can be called from there
        // as well as from this class.
        swipeSE10Imp.setSwiperListener(sCSwiperListener);
    }


    public void restartCSwiper() {}

    public void stopCSwiper() {

        swipeSE10Imp.stopDevice();
    }


    public void getCSwiperKsn() {

            // The KSN or the SDK error code and message reach the listener from this new thread.
            new Thread() {
                public void run() {
                    try {
                        DeviceInfo deviceInfo = swipeSE10Imp.getDeviceInfo();
                        String ksn=deviceInfo.getKSN();


                        System.out.println(deviceInfo.toString());
                        cSwiperListener.onGetKsnCompleted(ksn);
                    } catch (SDKException e) {
                        e.printStackTrace();
                        cSwiperListener.onError(e.getErrCode(), e.getMessage());

                    }
                }
            }.start();
        }


    /**
     * Only the first two arguments are kept; currency is not stored.
     */
    public void setAmount(String btcOrderRate, String amountDescribe, String currency) {
        amount = btcOrderRate;
        display = amountDescribe;
    }


    public void startCSwiper(final int ctrlmode, final byte[] random, final byte[] appendData, final int timeout) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    // ctrlmode is not passed on. The amount and display text come from the last
                    // setAmount call.
                    SwipeCardResponse swipeCardResponse=swipeSE10Imp.swipeCard(timeout, random, appendData, amount, display);

                    System.out.println(""+swipeCardResponse.toString());

                    // Fields a branch does not fill keep these empty or zero defaults. formatID,
                    // cardHolderName, pinBlock and lastData are always sent empty, and a card type
                    // that is neither TRACK nor IC reports every default.
                    String formatID = "";
                    String ksn = "";
                    String encTracks = "";
                    int track1Length = 0;
                    int track2Length = 0;
                    int track3Length = 0;
                    String randomNumber = "";
                    String maskedPAN = "";
                    String expiryDate = "";
                    String cardHolderName = "";
                    String cardType = "";
                    String cardMAC = "";
                    String iccData = "";
                    boolean isiccCard = false;
                    String pinBlock ="";
                    String lastData = "";
                    if (swipeCardResponse.getCardType() == SwipeCardResponse.CardType.TRACK) {
                        isiccCard = false;
                        ksn = swipeCardResponse.getKSN();
                        // The three encrypted tracks are joined into one string; their separate
                        // lengths are sent alongside so the receiver can split them.
                        encTracks = swipeCardResponse.getOneTrack()+swipeCardResponse.getTwoTrack()+swipeCardResponse.getThreeTrack();
                        track1Length = swipeCardResponse.getTrack1Length();
                        track2Length = swipeCardResponse.getTrack2Length();
                        track3Length = swipeCardResponse.getTrack3Length();
                        // Extras hold an 8-character random number followed by the MAC. A
                        // 24-character extras gives random 0..8 and MAC 8..24. Extras shorter than
                        // 8 characters throw StringIndexOutOfBoundsException, which the
                        // SDKException catch does not handle.
                        randomNumber = swipeCardResponse.getExtras().substring(0,8);
                        maskedPAN = swipeCardResponse.getPan();
                        expiryDate =swipeCardResponse.getExpiryDate();
                        // Set to "0" for magnetic-stripe cards only; the IC branch leaves it
                        // empty.
                        cardType = "0";
                        cardMAC = swipeCardResponse.getExtras().substring(8,swipeCardResponse.getExtras().length());
                    }
                    if (swipeCardResponse.getCardType() == SwipeCardResponse.CardType.IC) {
                        isiccCard = true;
                        // Fixed-position fields: PAN, tracks, random, MAC, expiry, KSN, then ICC data
                        String iccString=swipeCardResponse.getEncryptedIcParams();
                        maskedPAN = iccString.substring(0,20);
                        // Characters 20..68 form one 48-character block of two 24-character parts,
                        // while only track2Length is set to 24.
                        encTracks = iccString.substring(20, 20+24+24);
                        track2Length = 24;
                        randomNumber = iccString.substring(68, 68+8);
                        cardMAC = iccString.substring(76, 76+16);
                        // The 8 hex characters at 92..100 are turned into text; characters
                        // 100..106 are not read. The string needs at least 126 characters, or a
                        // substring call throws.
                        expiryDate = StringUtil.hexStr2Str(iccString.substring(92, 100));
                        ksn = iccString.substring(106, 106+20);
                        iccData =iccString.substring(126, iccString.length());
                    }

                    // Called once per successful swipe, whatever the card type.
                    cSwiperListener.onDecodeCompleted(formatID, ksn, encTracks,
                            track1Length, track2Length, track3Length,
                            randomNumber, maskedPAN, expiryDate, cardHolderName,
                            cardType, cardMAC, iccData,
                            isiccCard, pinBlock, lastData);


                } catch (SDKException e) {
                    e.printStackTrace();
                    cSwiperListener.onError(e.getErrCode(), e.getMessage());

                }

            }
        }.start();
    }

    public boolean isDevicePresent() {

        // Returns the SDK's connection state; nothing is cached here.
        return swipeSE10Imp.isConnected();
    }

    /**
     * SDK errors are reported to the listener through onError.
     */
    public void sendOnlineProcessResult(String scriptResult) {
        try {
            // Unlike the KSN read and the swipe, this runs on the calling thread.
            swipeSE10Imp.twiceAuthorization(null,scriptResult);
        } catch (SDKException e) {
            e.printStackTrace();
            cSwiperListener.onError(e.getErrCode(), e.getMessage());
        }

    }

    public void connectBluetoothDevice(int scanTime, String address) {

        // scanTime is not used; the address alone identifies the device.
        MposDevice mposDevice=new MposDevice().setAddress(address);
        swipeSE10Imp.initM1Device(mposDevice);
        swipeSE10Imp.connectDevice(mContext, new ConnectListener() {
            @Override
            public void connectStatus(boolean b) {
                // true maps to onBluetoothBounded and false to onBluetoothConnectFail.
                if(b){
                    cSwiperListener.onBluetoothBounded();
                }else {
                    cSwiperListener.onBluetoothConnectFail();
                }
            }
        });
    }

    public void disconnectBT() {
        swipeSE10Imp.stopDevice();
    }

    public void printData(String printData) {
    }
}
