/*
 * Runs one chat session over a socket on its own thread. The constructor starts run(), which opens
 * the connection, performs the login in authenticate(), then pulls XML events, sending each start
 * tag to handleEvent and each end tag to handleEndEvent. Incoming elements drive the session setup
 * in order: success restarts the stream, the new features trigger a bind, the returned jid
 * triggers a session request, and the session answer triggers the roster and own vCard requests.
 * Parsed contacts, presence, messages and pictures go to the Controller, while sendMessage and
 * logout are called from the user side and write to the same output stream the reader thread uses.
 */
package TelroZa;

import CalneZo.Contact;
import Main.Controller;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class Connection implements Runnable
{
	private Controller controller;
	private String username, password, jid; // from the login
	/**
	 * Incremented before use in getId, so the first request id is "1" and the order of requests
	 * decides which id each one gets.
	 */
	private int idCounter = 0; // for ids
	private String iqFrom; // sender of the last iq, used when a vCard arrives
	
	/**
	 * Set by parseIQ for a result iq with id "4" and cleared by handleEndEvent when that iq
	 * closes, so presence goes out once per such reply.
	 */
	private boolean presenceRequested = false;
	
	private NonceGenerator nonceGenerator;
	
    private InputStream input;
    private OutputStream output;  
	
	/**
	 * Stores the credentials and starts the network thread before returning, so the controller
	 * must be ready to receive callbacks as soon as this is built.
	 */
	public Connection(Controller c,String u, String p)
	{
		controller = c;
		username = u;
		password = p;
		
		new Parser();
		nonceGenerator = new NonceGenerator();
		
		Thread thread = new Thread(this);
		thread.start();
	}
	
	public void run()
	{
		try
		{
			SocketConnection socketConnection = (SocketConnection) Connector.open("socket://chat.facebook.com:5222");
			// Delay option 0 asks the socket not to hold back small writes, since each request is
			// a short stanza flushed on its own.
			socketConnection.setSocketOption(SocketConnection.DELAY, 0);
			
			input = socketConnection.openInputStream();
			output = socketConnection.openOutputStream();
			
			// Runs to completion on this thread before any event is read, so the XML reader only
			// sees what the server sends after the authentication exchange.
			authenticate(); 
			
			XMLReader reader = new XMLReader(input);
			
			int event = reader.next();
			
			while(event != XmlPullParser.END_DOCUMENT)
			{
				if(event == XmlPullParser.START_TAG)
				{
					handleEvent(reader.getName(), reader);
					
				}
				if(event == XmlPullParser.END_TAG)
				{
					handleEndEvent(reader.getName(), reader);
					
				}
				event = reader.next();
			}
			
			input.close();
			output.close();
			socketConnection.close();
		}
		catch (Exception e)
		{
			// the session is lost: back to the login screen to sign in again
			controller.displayLoginBox();
		}	      
	}
	
	/**
	 * Example: after three calls the next id returned is "4".
	 */
	public String getId()
	{
		idCounter++;
		return String.valueOf(idCounter);	
	}
	public void handleEvent(String element,XMLReader reader)
	{
	    // success restarts the stream with a fresh opening document, whose new features element
	    // then leads to the bind request below.
	    if (element.equals("success")) {
	      sendInitialDocument();
	    }
	    
	    else if (element.equals("message"))
	    {
	    	parseMessage(reader);
	    }
	    else if (element.equals("presence"))
	    {
	    	parsePresence(reader);
	    }
	    
	    else if (element.equals("item"))
	    {
	    	parseItem(reader);
	    }
	    else if (element.equals("iq"))
	    {
	    	parseIQ(reader);
	    }
        else if(element.equals("jid"))
	    {
	    	parseJid(reader);
	    	// The session request is sent only after the bound jid is stored, since sendMessage
	    	// and the vCard check below use it.
	    	sendStartSession();
	    }
	    else if (element.equals("stream:features"))
	    {
	        sendBindRequest();
	    }
	    else if (element.equals("session"))
	    {
	        sendRequestRoster();
	        obtainVCard(getId(),jid);
	    }
	    else if(element.equals("vCard")) // for vCard response obtained
	    {
	    	// iqFrom holds the sender of the iq that encloses this vCard, set by parseIQ on its
	    	// start tag. If the own jid begins with it, the picture is the user's own; otherwise
	    	// it belongs to that contact.
	    	parseVCard(reader,jid.startsWith(iqFrom));
	    }
	  
	}
	
	public void handleEndEvent(String element,XMLReader reader)
	{
		if(element.equals("iq") && presenceRequested) // send out presence when roster is finished
		{
			// Cleared before sending so that a later closing iq does not send presence again.
			presenceRequested = false;
			
			sendPresence();
		}
	}
	public void parseVCard(XMLReader reader, boolean ownCard) // own card or contacts card
	{
    	try
    	{
    		int event = reader.next();
    		// Stops at the vCard end tag; only the BINVAL text is used and all other fields are
    		// skipped.
    		while(!reader.getName().equals("vCard"))
    		{
    			if(event == XmlPullParser.START_TAG)
    			{
    				String currentName = reader.getName();
    				if(currentName.equals("BINVAL"))
                    {                            
                    	byte [] imageBytes = reader.readBinary();
                        // The binary value arrives as base64 text and is decoded into the bytes of
                        // the image file.
                        byte [] binvalue = Base64.decode(new String(imageBytes), 0, imageBytes.length);
                    	try
                    	{
                        	// If the decoded bytes are not an image the platform can read, the
                        	// exception is swallowed and no picture is updated.
                        	Image contactImage = Image.createImage(binvalue,0,binvalue.length);
                        	
                        	if(ownCard)
                        		controller.updateImage(contactImage);
                        	else
                        		controller.updateContactImage(iqFrom,contactImage);
	                    }
						
						catch(Exception e)
						{
						}
                    }
    				
    			}

    			event = reader.next();
    		}

    		
    	}
    	catch(Exception e)
    	{
    	}
	} 
	public void parseMessage(XMLReader reader)
	{
		try
		{
			String from = reader.getAttribute("from");
			String body = "";
			
			try
			{
				reader.next();
				
				// Walks the children until the message end tag; only the first body's text is
				// kept.
				while(!reader.getName().equals("message"))
				{
					String currentName = reader.getName();
					
					if (currentName.equals("body") && body.equals(""))
					{
						reader.next();
						body = reader.getText();
					}
					
					reader.next();
				}
			}
			catch (Exception e)
			{
				
			}
			
			// A message stanza with no body text is not delivered.
			if(!body.equals(""))		
				controller.deliverMessage(from, body);
	        
		}
		catch (Exception e)
		{}
	}
	public void parsePresence(XMLReader reader)
	{
		/* online, away and unavailable are told apart */
		String from;
		
		try
		{
			from = reader.getAttribute("from");
			String type = reader.getAttribute("type");
			
			// 0 means available and 1 means a show value of away.
			int status = 0;
			
			try
			{
				reader.next();
				
				while(!reader.getName().equals("presence"))
				{
					String currentName = reader.getName();
					
					if(currentName.equals("show"))
					{
						reader.next();
						String show = reader.getText();
						
						if(show.equals("away"))
						{
							status = 1;						
						}
						
					}
					
					reader.next();
				}
			
			}
			catch (Exception e)
			{
				
			}
			
			// A type of unavailable overrides the show value. For example, <show>away</show> with
			// no type gives status 1 and so IDLE, while a presence with neither gives ONLINE.
			if("unavailable".equals(type))
				controller.updateContactPresence(from, Contact.OFFLINE);
			else if(status == 0)
				controller.updateContactPresence(from, Contact.ONLINE);
			else
				controller.updateContactPresence(from, Contact.IDLE);
			
			// send out for the presence to get the pic
			 obtainVCard(getId(),from);
		}
		catch(Exception e)
		{}
		
	}
	public void parseJid(XMLReader reader)
	{
		try
		{
			reader.next();
			jid = reader.getText();
		}
		catch(Exception e)
		{
		}
		
	}
	public void parseIQ(XMLReader reader)
	{
		String type = reader.getAttribute("type");
        String id = reader.getAttribute("id");
    	// Kept for every iq so that a vCard inside it can be attributed to its sender.
    	iqFrom = reader.getAttribute("from");
    	// The id is compared as text with the value getId returns on its fourth call.
    	if (type.equals("result") && id.equals("4")) {
    		presenceRequested = true;
    	}
    	
	}
	
	public void parseItem(XMLReader reader)
	{
		/* extract contact's jid and name and add to contact list */
		String jid = reader.getAttribute("jid");
		String name = reader.getAttribute("name");
		
		// Each roster item becomes a contact on the contacts screen.
		controller.addContact(jid, name);
		
	}

	/**
	 * Each send method below builds a stanza with RequestGenerator, writes and flushes it on the
	 * shared output stream, and swallows any failure, so the caller never learns of a lost write.
	 */
	public void sendPresence()
	{
		try
		{
			String presence = RequestGenerator.sendPresence(getId());
			
			output.write(presence.getBytes());
			output.flush();
		}
		catch(Exception e)
		{
		}
           
	}
	
	public void obtainVCard(String id, String jid)
	{
		try
		{
			String vCard = RequestGenerator.obtainVCard(id,jid);
			
			output.write(vCard.getBytes());
			output.flush(); 
		}
		catch(Exception e)
		{
		}
           
	}
	
	public void sendInitialDocument()
	{
		try
		{
			// This is the same opening document that authenticate sends first; it is sent again
			// after success to open the new stream.
			String initialMsg = new StringBuffer().append("<?xml version='1.0'?>\n").append(RequestGenerator.initialMessage()).toString();
			String administrativeMsg = new StringBuffer().append(initialMsg).append("\n").toString();
			output.write(administrativeMsg.getBytes());
			output.flush();  
		}
		catch(Exception e)
		{
		}
           
	}
	
	public void sendRequestRoster()
	{
		try
		{
			String requestRoster = RequestGenerator.requestRoster(getId());
			
			output.write(requestRoster.getBytes());
			output.flush();   
		}
		catch (Exception e)
		{
		}
           
	}
	
	public void sendBindRequest()
	{
		try
		{
			String bindRequest = RequestGenerator.bindRequest(getId());
			
			output.write(bindRequest.getBytes());
			output.flush();  
		}
		catch(Exception e)
		{
		}
           
	}
	
	public void sendStartSession()
	{
		try
		{
			String startSessionRequest = RequestGenerator.startSession(getId());
			
			output.write(startSessionRequest.getBytes());
			output.flush();  
		}
		catch(Exception e)
		{
		}
           
	}
	
	public void sendMessage(String to, String text)
	{
		try
		{
			// The bound jid from parseJid is used as the sender address.
			String messageRequest = RequestGenerator.sendMessage(jid, to, text);
			
			output.write(messageRequest.getBytes());
			output.flush();
		}
		catch(Exception e)
		{
		}
           
	}
	
	public void logout()
	{
		try
		{
			String logoutRequest = RequestGenerator.logout();
			
			output.write(logoutRequest.getBytes());
			output.flush();  
		}
		catch (Exception e)
		{
		}
           
	}
	
	/**
	 * Reads raw bytes straight from the socket in three phases: the stream features, the server
	 * challenge, and the server's answer to the digest response. Each phase polls available() in a
	 * busy loop and appends each byte as one char until a closing tag is seen.
	 */
	public void authenticate()
	{
		try
		{
			String initialMsg = new StringBuffer().append("<?xml version='1.0'?>\n").append(RequestGenerator.initialMessage()).toString();
			String administrativeMsg = new StringBuffer().append(initialMsg).append("\n").toString();
			
			output.write(administrativeMsg.getBytes());
			output.flush();
			
			String data = "";

			while(true) // looped till the stream features are read
			{
				if(data.endsWith("</stream:features>")) 
				{
					break;
				}
		        else if(input.available()>0)    { 
	                data = new StringBuffer().append(data).append((char) input.read()).toString();
		        }  
		    }
			
			// now, send the initial authentication message and receive the nonce challenge
			  
			String exchange = RequestGenerator.initialAuthentication();
			  
			output.write(exchange.getBytes());
			output.flush();
			
			data = "";

			while(true) // looped till we get the xmlns challenge
			{
				if(data.endsWith("</challenge>")) 
				{
					break;
				}
		        else if(input.available()>0)    { 
	                data = new StringBuffer().append(data).append((char) input.read()).toString();
		        }  
		    }
			  
			// now, get the nonce of the stream we read and answer it with our own stuff and authenticate
			  
			InputStreamReader challenge =  new InputStreamReader(new ByteArrayInputStream(data.getBytes()));
	    	// The buffered challenge is parsed from memory with its own parser, separate from the
	    	// stream reader that run() uses later.
	    	XmlPullParser parser = new KXmlParser();
	    	parser.setInput(challenge);
	          
	    	parser.nextTag();
	    	
	    	String nonceChallenge;
	    	String response;
	    	
	    	try
	    	{
	          int type = parser.getEventType();
	          
	          while(true)
	          {

	            if (type == XmlPullParser.END_DOCUMENT)
	            {
	                break;
	            }
	          	
	            if(parser.getEventType() == XmlPullParser.START_TAG)
	            {
	            	String currentName = parser.getName();

	            	if(currentName.equals("challenge"))
	            	{
	            		// The challenge text and a fresh client nonce from NonceGenerator go into
	            		// the response, together with the username and password.
	            		nonceChallenge = parser.nextText();

	            		String cnonce = nonceGenerator.nextNonce();
	            			
	            		response = RequestGenerator.authenticationResponse(username,password,nonceChallenge,cnonce);
	            			
	            		output.write(response.getBytes());
	            		output.flush();
	            	}
	            }
	            type = parser.next();
	          }
	    	}
	    	catch(Exception e)
	    	{
	    	}
  
			challenge.close();

			data = "";

			while(true) // try reading response from server only now
			{
				if(data.endsWith("</challenge>")) // wait till the smallest xml response has appeared
				{
					break;
				}
		        else if(input.available()>0)    { 
	                  data = new StringBuffer().append(data).append((char) input.read()).toString();
	     
	                  // A failure element ends the wait and returns the user to the login screen
	                  // through the controller.
	                  if(data.endsWith("</failure>"))
	                  {
	                	  System.out.println("Failed");
	                	  controller.loginFailed();
	                	  break;
	                  }
		        }  
		    }
	    	
	    	// Answers the server's second challenge with an empty response element, after which
	    	// run() reads the success element and handleEvent restarts the stream.
	    	String reply = "<response xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>";
			
			output.write(reply.getBytes());
			output.flush(); 
			
		}
		catch(Exception e)
		{
		}
	           
	}
	  


}
