/*
 * Server-side half of the ICallback binder interface. A subclass supplies the three callback
 * methods, and onTransact turns each incoming Parcel back into a call on them. asInterface returns
 * this object itself when the binder lives in the same process, and otherwise a CallbackProxy that
 * marshals calls across processes. The transaction codes at the bottom are shared with
 * CallbackProxy and must stay identical on both sides.
 */
package com.evsavex.administrator.generalprinter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *
 * 功能：接口回调Stub
 */
public abstract class CallbackStub extends Binder implements ICallback {
    private static final String DESCRIPTOR = "com.evsavex.administrator.generalprinter.ICallback";

    /**
     * Construct the stub and attach it to the interface.
     */
    public CallbackStub() {
        // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object,
        // so same-process callers skip parceling entirely.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an ICallback interface,
     * generating a proxy if needed.
     */
    public static ICallback asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        // If the local interface found is not an ICallback, the code falls through to a proxy
        // instead of making a bad cast.
        if (((iin != null) && (iin instanceof ICallback))) {
            return ((ICallback) iin);
        }
        return new CallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query without reading any arguments or checking
            // the token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onPrintResult: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int nErrno = data.readInt();
                String debugInfo = data.readString();
                this.onPrintResult(nId, nErrno, debugInfo);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onPrintException: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                String debugInfo = data.readString();
                this.onPrintException(nId, debugInfo);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_onCmdResult: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int nCmdId = data.readInt();
                String cmdName = data.readString();
                int retCode = data.readInt();
                String resultMsg = data.readString();
                // createByteArray returns null when the proxy wrote a null array, so onCmdResult
                // can receive null data.
                byte[] resultData = data.createByteArray();
                this.onCmdResult(nId, nCmdId, cmdName, retCode, resultMsg, resultData);
                reply.writeNoException();
                return true;
            }

        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }


    public static final int TRANSACTION_onPrintResult = IBinder.FIRST_CALL_TRANSACTION + 0;
    public static final int TRANSACTION_onPrintException = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_onCmdResult = IBinder.FIRST_CALL_TRANSACTION + 2;
}
