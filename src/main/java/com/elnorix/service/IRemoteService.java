/*
 * IRemoteService.aidl 写成 Java（与 aidl 工具生成的代码相同）：
 *
 * interface IRemoteService {
 *     void initService(String packageName, String userSerialNumber, String gameID, String channelID,
 *             String packageCode, String imei, String version, String key);
 * }
 */
package com.elnorix.service;

public interface IRemoteService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.elnorix.service.IRemoteService {

        private static final java.lang.String DESCRIPTOR = "com.elnorix.service.IRemoteService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.elnorix.service.IRemoteService interface,
         * generating a proxy if needed.
         */
        public static com.elnorix.service.IRemoteService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.elnorix.service.IRemoteService))) {
                return ((com.elnorix.service.IRemoteService) iin);
            }
            return new com.elnorix.service.IRemoteService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_initService: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    java.lang.String _arg3 = data.readString();
                    java.lang.String _arg4 = data.readString();
                    java.lang.String _arg5 = data.readString();
                    java.lang.String _arg6 = data.readString();
                    java.lang.String _arg7 = data.readString();
                    this.initService(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.elnorix.service.IRemoteService {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void initService(java.lang.String packageName, java.lang.String userSerialNumber, java.lang.String gameID,
                    java.lang.String channelID, java.lang.String packageCode, java.lang.String imei, java.lang.String version,
                    java.lang.String key) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(userSerialNumber);
                    _data.writeString(gameID);
                    _data.writeString(channelID);
                    _data.writeString(packageCode);
                    _data.writeString(imei);
                    _data.writeString(version);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_initService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_initService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void initService(java.lang.String packageName, java.lang.String userSerialNumber, java.lang.String gameID,
            java.lang.String channelID, java.lang.String packageCode, java.lang.String imei, java.lang.String version,
            java.lang.String key) throws android.os.RemoteException;
}
