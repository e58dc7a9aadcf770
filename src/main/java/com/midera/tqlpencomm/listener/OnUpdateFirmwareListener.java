package com.midera.tqlpencomm.listener;

/**
 * Progress of a firmware update: the MCU image goes first over the pen's upgrade channel, then
 * the Bluetooth module's image over OTA. Progress values are percentages.
 */
public interface OnUpdateFirmwareListener {

    void updateMcuStart();

    void updateMcuProgress(int progress);

    void updateMcuFail(int code);

    void updateMcuSuccess();

    void updateBTStart();

    void updateBTProgress(int progress);

    void updateBTSuccess();

    void updateBTFail();

    void splitKeyFileResult(String btMd5, String mcuMd5);

    void splitFileResult(int btLength, String btMd5, int mcuLength, String mcuMd5);
}
