/*
 * Callbacks a client receives for print results with an error number, print exceptions, and
 * command results carrying a name, return code, message and byte payload.
 */
package com.evsavex.administrator.generalprinter;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 功能：Printer Interface的回调函数
 */
public interface ICallback extends IInterface {
    void onPrintResult(int nId, int nErrno, String debugInfo) throws RemoteException;

    void onPrintException(int nId, String debugInfo) throws RemoteException;

    void onCmdResult(int nId, int nCmdId, String cmdName, int retCode, String resultMsg, byte[] data)
            throws RemoteException;


}
