/*
 * Keeps 16 string slots in memory, backed by a record store named "rxnreversi" in which record IDs
 * 1 to 16 map to slots 0 to 15. A singleton created on first use fills in defaults, then
 * overwrites them from the store only when the store holds exactly 16 records. getSlot and setSlot
 * work only in memory, and nothing reaches the store until saveRecords runs. Slot 8 is stored with
 * writeUTF and read back with readUTF, while every other slot is stored as the raw bytes of
 * String.getBytes().
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreCache {

    private static RecordStoreCache instance = null;
    
    private String[] slots = null;

    private RecordStoreCache() {
        loadRecords();
    }

    public static RecordStoreCache getInstance() {
        if(instance==null)
            instance = new RecordStoreCache();
        return instance;
    }

    public String getSlot(int i) {
        if(slots ==null) loadRecords();
        return slots[i];
    }

    public void setSlot(int i,String s) {
        if(slots ==null) loadRecords();
        slots[i] = s;
    }


   private void loadRecords(){
       
   // These defaults set slot 0 to "1", slot 8 to ten "Empty" lines and slot 9 to ten "0" lines,
   // and they remain whenever the store cannot be opened or does not hold 16 records.
   slots = new String[16]; 
   int i;
   for (i=0;i<16;i++)
       slots[i] = "";
   
   slots[0] ="1";

   
   slots[8] = "Empty\nEmpty\nEmpty\nEmpty\nEmpty\nEmpty\nEmpty\nEmpty\nEmpty\nEmpty\n";
   slots[9] = "0\n0\n0\n0\n0\n0\n0\n0\n0\n0\n";
   
   
    byte[] data = null;   
    RecordStore rs = null;
        try{    
            rs = RecordStore.openRecordStore("rxnreversi", true);
        }catch(RecordStoreException rsne){
            System.out.println("rms Error! recordStore "+rsne.toString());
        }
        try{
            if (rs != null){
                System.out.println("Point 1");
                System.out.println("Point 1 get Num Records = "+rs.getNumRecords());
                // Any other count, such as 0 for a newly created store, leaves every default in
                // place.
                if (rs.getNumRecords() == 16){
                    System.out.println("Point 2");
                    for (i=0;i<16;i++){   
                        System.out.println("Point 3, and position to read is "+(i+1));
                        data = rs.getRecord(i+1); 
                        System.out.println("gRS is create");
                        // A null record leaves that slot at its default.
                        if (data == null){
                            System.out.println("NULL");
                        }else{ 
                                
                            if (i==8){    
                                    ByteArrayInputStream baIS = new ByteArrayInputStream(data);
                                    DataInputStream dIS = new DataInputStream(baIS);
                                    slots[i] = dIS.readUTF();
                                    System.out.println("Load TOP_NAMES");
                                }
                            else      
                                slots[i] = new String(data);
                            
                        }
                        System.out.println("Data is "+slots[i]);
                    }
                }
                     
                System.out.println("Point 4");
                rs.closeRecordStore();
                System.out.println("Point 5");
            }else{
                System.out.println("rms Error! null!");
            }
        }catch(Exception e){
            // An exception partway through keeps the slots loaded so far and leaves the later ones
            // at their defaults.
            System.out.println("rms Error!E load() "+e.toString());
            try{ rs.closeRecordStore(); }catch(Exception ce){}
        }
    }
   
   
   
   
    public void saveRecords(){
       try{
            // Deleting the store first means the reopened store is normally empty, so the
            // addRecord branch runs and assigns IDs 1 to 16 in loop order.
            RecordStore.deleteRecordStore("rxnreversi");
       }catch(Exception e){}
       int i;
       ByteArrayOutputStream baOS = new ByteArrayOutputStream();
       DataOutputStream dOS = new DataOutputStream(baOS);        
       RecordStore rs = null;
       try{
         rs = RecordStore.openRecordStore("rxnreversi", true);
         if(rs.getNumRecords() == 0){
            for (i=0;i<16;i++){
            
                if (i==8){
                        // The one shared stream is written only for slot 8, so its bytes are
                        // exactly that slot's UTF form with writeUTF's two-byte length prefix,
                        // which readUTF expects.
                        dOS.writeUTF(slots[i]);
                        rs.addRecord(baOS.toByteArray(), 0, baOS.toByteArray().length);
                        System.out.println("Save TOP_NAMES");
                    }
                else      
                    rs.addRecord(slots[i].getBytes(), 0, slots[i].getBytes().length);
            
            }       
         }else{
            for (i=0;i<16;i++){
            
                if (i==8){
                        dOS.writeUTF(slots[i]);
                        rs.setRecord(i+1, baOS.toByteArray(), 0, baOS.toByteArray().length);
                        System.out.println("Save TOP_NAMES");
                    }
                else      
                    rs.setRecord(i+1,slots[i].getBytes(), 0, slots[i].getBytes().length);
            }       
         }   
            rs.closeRecordStore();
        }catch(Exception e){
            // A failure here can leave only some of the 16 records written.
            System.out.println("rms Error! flush()");
            if (rs != null)
                try{ rs.closeRecordStore(); }catch(Exception ce){}
        }     	   
   }

}
