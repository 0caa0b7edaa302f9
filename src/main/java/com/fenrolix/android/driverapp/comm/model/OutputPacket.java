package com.fenrolix.android.driverapp.comm.model;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Класс, обобщающий все исходящие пакеты - запросы и ответы.
 *
 */

@JsonIgnoreProperties("stability")
public abstract class OutputPacket extends CommunicationPacket implements Parcelable {
}
