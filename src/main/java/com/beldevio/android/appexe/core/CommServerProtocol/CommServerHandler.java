/*
 * Each reply handler made here expects the SUCCESS and FAILURE messages that HttpPostThread sends.
 * It repacks each one into a fresh Message for one shared destination: arg1 holds the command
 * type, arg2 holds the handler's name as an int, and obj holds the response text on success. The
 * destination is fixed by the constructor and shared by every inner handler through the enclosing
 * instance.
 */
package com.beldevio.android.appexe.core.CommServerProtocol;

import android.os.Handler;
import android.os.Message;

import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

/**
 * CommServerHandler is an internal handler of CommManager.
 * It creates handlers for the different command types. The responses
 * they receive are then sent on to the CommManager handler.
 */

public class CommServerHandler extends Handler
{
    /**
     * Destination of every relayed result; it is set once in the constructor and read by both
     * inner handler kinds.
     */
    private Handler mCommMgrHandler ;
    /**
     * Holds the most recent handler made for command type -1; each new request of that type
     * replaces it.
     */
    private Handler tTerminalRegistrationHandler ;
    
    public CommServerHandler(Handler pAppMgrHandler)
    {
        mCommMgrHandler = pAppMgrHandler ;
    }
    
    /**
     * Types -1, 0, 1, 3, 5, 6, 7 and 8 get a commHandler, and -1 is also stored in
     * tTerminalRegistrationHandler. Types 2, 4, 9 and 10 get a dbHandler, and any other value
     * returns null. UIOwner is read only for type 4. pHandleName must parse as an int, because
     * both handler kinds call Integer.parseInt on it when a reply arrives. Handlers use the
     * no-argument Handler constructor, so this must run on a thread with a Looper, and replies are
     * handled on that thread.
     */
    public Handler getHandler( int pCommandType, String pHandleName, String UIOwner)
    {
        Handler lHandler = null ;
    
        switch( pCommandType)
        {
            case -1:
                lHandler = createTerminalRegistrationHandler( pHandleName, pCommandType) ;
                break;
            case 0:
                lHandler = createCommHandler( pHandleName, pCommandType);
                break;
            case 1:
                lHandler = createCommHandler( pHandleName, pCommandType);
                break;
            case 2:
            case 10:
            	lHandler = createSendMessageHandler( pHandleName, pCommandType) ;
            	break;
            case 3:
                lHandler = createCommHandler( pHandleName, pCommandType);
                break;
            case 4:
                lHandler = createSendMessageHandler( pHandleName, pCommandType) ;
                dbHandler handle = (dbHandler)lHandler;
                
                // Only type 4 gets a UI owner, so only its successful replies carry a UI id in
                // what.
                handle.setUiOwner(UIOwner);
                break;
            case 5:
                lHandler = createCommHandler( pHandleName, pCommandType);
                break;
            case 6:
            	lHandler = createCommHandler(pHandleName, pCommandType);
            	break;
            case 7:
            	lHandler = createCommHandler(pHandleName, pCommandType);
            	break;
            case 8:
                lHandler = createCommHandler(pHandleName, pCommandType);
                break;
            case 9:
            	lHandler = createSendMessageHandler( pHandleName, pCommandType) ;
            	break;
            default:
                lHandler = null ;
                break;
        }
        return lHandler ;
    }
    
    public Handler createTerminalRegistrationHandler( String handlename, int didhandletype)
    {
        tTerminalRegistrationHandler = createCommHandler( handlename, didhandletype) ;
        return tTerminalRegistrationHandler ;
    }

    public commHandler createCommHandler( String pHandleName, int pHandlerType )
    {
        commHandler handle = new commHandler ( pHandleName, pHandlerType );
        return handle ;
    }
    
    public dbHandler createSendMessageHandler( String pHandleName, int pHandlerType )
    {
    	dbHandler handle = new dbHandler ( pHandleName, pHandlerType ) ;
        return handle ;
    }

    /**
     * Reply handler for types 2, 4, 9 and 10; unlike commHandler, it can tag a success with its
     * owner's UI id.
     */
    class dbHandler extends Handler
    {
        private int mhandlerType ;
    
        private String mName ;
        private String mUiOwner;
    
        public dbHandler(String handlename, int handlerType)
        {
            mName = handlename;
            mhandlerType = handlerType ;
        }
    
        public String gethandleName()
        {
            return(mName) ;
        }
        
        public void setUiOwner(String name) {
            mUiOwner = name;
        }
    
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) 
            {
                case HttpPostThread.SUCCESS:
                    Message lComMsg = Message.obtain() ;
                    lComMsg.arg1 = mhandlerType ;
                    // Example: a handler named "12" of type 4 relays a success as arg1 4, arg2 12
                    // and obj holding the response text.
                    lComMsg.arg2 = Integer.parseInt( gethandleName() ) ;
                    // Without an owner, what stays 0, the value a message from Message.obtain
                    // starts with.
                    if(mUiOwner != null)
                        lComMsg.what = MobUtils.createUIid(mUiOwner);
                    lComMsg.obj = msg.obj ;
                    mCommMgrHandler.sendMessage( lComMsg ) ;
                    MLog.d("joven", "dbHandler HttpPostThread.SUCCESS");
                    break ;
    
                case HttpPostThread.FAILURE: {
                    // Forwarded with no obj, as commHandler does, so the caller hears of it.
                    Message lComErrMsg = Message.obtain() ;
                    lComErrMsg.arg1 = mhandlerType ;
                    lComErrMsg.arg2 = Integer.parseInt( gethandleName() ) ;
                    mCommMgrHandler.sendMessage( lComErrMsg ) ;
                    MLog.d("joven", "dbHandler HttpPostThread.FAILURE");
                    break ;
                }
    
            }
        }
    }
    
    /**
     * Reply handler for the remaining types; it relays SUCCESS with the response text and FAILURE
     * without it, and ignores any other what.
     */
    class commHandler extends Handler
    {
        private int mhandlerType ;
    
        private String mName ;
    
        public commHandler(String handlename, int handlerType)
        {
            mName = handlename;
            mhandlerType = handlerType;
        }
    
        public String gethandleName()
        {
            return(mName) ;
        }
    
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) 
            {
                case HttpPostThread.FAILURE: {
                    Message lComErrMsg = Message.obtain() ;
                    lComErrMsg.arg1 = mhandlerType ;
                    lComErrMsg.arg2 = Integer.parseInt( gethandleName() ) ;
                    mCommMgrHandler.sendMessage( lComErrMsg ) ;
                    MLog.d("joven", "commHandler HttpPostThread.FAILURE");
                    break ;
                }
                case HttpPostThread.SUCCESS:
                    Message lComMsg = Message.obtain() ;
                    lComMsg.arg1 = mhandlerType ;
                    lComMsg.arg2 = Integer.parseInt( gethandleName() ) ;
                    lComMsg.obj = msg.obj ;
                    mCommMgrHandler.sendMessage( lComMsg ) ;
                    MLog.d("joven", "commHandler HttpPostThread.SUCCESS");
                    break ;
                default:
                break ;
    
            }
        }
    }

}
