/*
 * Client-side half of the ICallback binder interface. Each callback method packs its arguments
 * into a Parcel and sends it through the held IBinder, using a transaction code defined in
 * CallbackStub. It then waits for the reply. The write order in each method must match the read
 * order in CallbackStub.onTransact, or the receiver decodes the wrong values.
 */
package com.evsavex.administrator.generalprinter;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CallbackProxy implements ICallback {
    /**
     * CallbackStub.asInterface builds one of these when the binder does not belong to this
     * process.
     */
    public CallbackProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.evsavex.administrator.generalprinter.ICallback";
    }

    @Override
    public void onPrintResult(int nId, int nErrno, String debugInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token lets the stub's enforceInterface reject a parcel meant for another
            // interface.
            _data.writeInterfaceToken("com.evsavex.administrator.generalprinter.ICallback");
            _data.writeInt(nId);
            _data.writeInt(nErrno);
            _data.writeString(debugInfo);
            // Flag 0 makes this a two-way call, so the caller blocks until the remote
            // onPrintResult returns. readException then rethrows any exception the stub wrote into
            // the reply.
            mRemote.transact(CallbackStub.TRANSACTION_onPrintResult, _data, _reply, 0);
            _reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onPrintException(int nId, String debugInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.evsavex.administrator.generalprinter.ICallback");
            _data.writeInt(nId);
            _data.writeString(debugInfo);
            mRemote.transact(CallbackStub.TRANSACTION_onPrintException, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCmdResult(int nId, int nCmdId, String cmdName, int retCode, String resultMsg, byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.evsavex.administrator.generalprinter.ICallback");
            _data.writeInt(nId);
            _data.writeInt(nCmdId);
            _data.writeString(cmdName);
            _data.writeInt(retCode);
            _data.writeString(resultMsg);
            // A null array is written with a length of -1, and createByteArray on the stub side
            // gives it back as null.
            _data.writeByteArray(data);
            mRemote.transact(CallbackStub.TRANSACTION_onCmdResult, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    private IBinder mRemote;
}
