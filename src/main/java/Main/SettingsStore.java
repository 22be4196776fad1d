package Main;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the username in record 1 and the password in record 2 of one record store, created on
 * first use.
 */
public class SettingsStore
{

	/**
	 * Strings are stored with the platform default encoding. Any exception, including a null
	 * username, is printed and nothing is stored.
	 */
	public static void updateUsername(String username)
	{
		try
		{
			 // creating the record store
	        RecordStore recordStore = RecordStore.openRecordStore("Q-FaceChatStore", true);
	        
	        // record 1 is the username: add it if the store is empty, else replace it
	        if(recordStore.getNumRecords() < 1)
	        	recordStore.addRecord(username.getBytes(), 0, username.getBytes().length);
	        else
	        	recordStore.setRecord(1, username.getBytes(), 0, username.getBytes().length);
	        
	        // The close sits inside the try, so it is skipped when a write throws.
	        recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			
			System.out.println(e);
		}
	}
	public static void updatePassword(String password)
	{
		try
		{
			 // creating the record store
	        RecordStore recordStore = RecordStore.openRecordStore("Q-FaceChatStore", true);
	        
	        // record 2 is the password, after an empty username if none is stored yet
	        if(recordStore.getNumRecords() < 1)
	        	recordStore.addRecord("".getBytes(), 0, 0);
	        // By now at least one record exists, so a new password lands in record 2, since record
	        // IDs start at 1 and grow as records are added.
	        if(recordStore.getNumRecords() < 2)
	        	recordStore.addRecord(password.getBytes(), 0, password.getBytes().length);
	        else
	        	recordStore.setRecord(2, password.getBytes(), 0, password.getBytes().length);
	        
	        recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			
			System.out.println(e);
		}
	}
	/**
	 * Returns "" until both records exist, so a username saved alone is not read back until a
	 * password is saved too.
	 */
	public static String getUsername()
	{
		try{
			byte [] rms;
			 // creating the record store
	        RecordStore recordStore = RecordStore.openRecordStore("Q-FaceChatStore", true);
	        
	        // if the records aren't there yet then return an empty string
	        if(recordStore.getNumRecords() < 2)
	        {
	        	recordStore.closeRecordStore();
	        	return "";
	        }
	        else
	        {
	        	rms = recordStore.getRecord(1);
	        }
	        
	        recordStore.closeRecordStore();
	        
	        // Decoded with the platform default charset, matching getBytes in updateUsername.
	        String username = new String(rms);	       
	        return username;
		}
		catch(Exception e)
		{
			
			System.out.println(e);
			return "";
		}
	}
	public static String getPassword()
	{
		try{
			byte [] rms;
			 // creating the record store
	        RecordStore recordStore = RecordStore.openRecordStore("Q-FaceChatStore", true);
	        
	        // if the records aren't there yet then return an empty string
	        if(recordStore.getNumRecords() < 2)
	        {
	        	recordStore.closeRecordStore();
	        	return "";
	        }
	        else
	        {
	        	rms = recordStore.getRecord(2);
	        }
	        
	        recordStore.closeRecordStore();
	        
	        String password = new String(rms);	       
	        return password;
		}
		catch(Exception e)
		{
			
			System.out.println(e);
			return "";
		}
	}	
}
