/*
 * Indexes the MPEG audio frames of an MP3 file and copies ranges of them out, for the song editor
 * base class. lireSong scans the file and resynchronises on the 0xFF header byte. For each
 * accepted frame it records the byte offset, the length and an 8-bit gain value in three parallel
 * arrays that grow together, and frameCount says how many entries are valid. ecrireSong and
 * getFrameOffset read those arrays, so lireSong must run first. The sample rate kept is the one
 * from the last valid header seen, and it also decides the samples per frame.
 */
package nb.VideoEditor.MusicEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import nb.VideoEditor.SongEdit.SongEditSave;

public class MusicEdit_M4 extends SongEditSave {
    /**
     * Factory that lets the editor build this reader for files with the mp3 extension.
     */
    public static types getTypes() {
        return new types() {
            @Override
            public SongEditSave create() {
                return new MusicEdit_M4();
            }
            @Override
            public String[] getSupportedExtensions() {
                return new String[]{"mp3"};
            }
        };
    }
    /**
     * Byte offset of each frame's header in the file; like the two arrays below it has spare
     * capacity, and only the first frameCount entries are meaningful.
     */
    private int[] frameOffsets;
    private int[] frameSizes;
    /**
     * One value in 0..255 per frame, assembled from side-information bits that follow the header.
     */
    private int[] frameGains;
    private int fileLength,frameCount,sampleRate;

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public int[] getFrameGains() {
        return frameGains;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    // Bitrate (kbit/s) and sample rate tables, indexed by header bits
    private final static int[] MPEG1_BITRATES={
        0,32,40,48,56,64,80,96,
        112,128,160,192,224,256,320,0
    },MPEG2_BITRATES={
            0,8,16,24,32,40,48,56,
            64,80,96,112,128,144,160,0
    },MPEG1_SAMPLE_RATES={
            44100,48000,32000,0
    },MPEG2_SAMPLE_RATES={
            22050,24000,16000,0
    };

    @Override
    public void lireSong(File file) throws IOException {
        super.lireSong(file);
        frameCount=0;
        int capacity;
        // All three tables start at 64 entries and are always replaced together, so they keep one
        // length.
        frameOffsets=new int[capacity=64];
        frameSizes=new int[capacity];
        frameGains=new int[capacity];
        fileLength=(int)this.file.length();
        FileInputStream fis=new FileInputStream(this.file);
        byte[] buffer=new byte[12];
        int bufferIndex=0,frameSize=0,headerIndex,bitrateSum=0,gain;
        boolean mpeg1=false;
        int rr,bitrate,sampleRate,minGain=255,maxGain=0;
        // The scan stops when fewer than 12 bytes remain, because each header check needs a full
        // 12-byte window: the 4-byte header plus the bytes the gain is read from.
        for(int position=0;position<fileLength-12;){
            while(bufferIndex<buffer.length){
                int n=fis.read(buffer,bufferIndex,buffer.length-bufferIndex);
                if(n<0)
                    break;
                bufferIndex+=n;
            }
            // A short fill means end of file, which ends the scan.
            if(bufferIndex<buffer.length)
                break;
            // look for the 0xFF sync byte
            for(headerIndex=0;headerIndex<buffer.length&&buffer[headerIndex]!=(byte)0xFF;headerIndex++);
            if (this.progressListener != null) {
                // A listener that returns false stops the scan early, keeping the frames indexed
                // so far.
                if (!this.progressListener.reportProgress((double) position / fileLength)) break;
            }
            // Shifts the window so the first 0xFF sits at index 0, and the next pass refills the
            // rest; with no 0xFF at all headerIndex is 12, so the whole window is dropped and
            // position advances by 12.
            if(headerIndex>0){
                for(rr=0;rr<bufferIndex-headerIndex;rr++){
                    buffer[rr]=buffer[rr+headerIndex];
                }
                position+=headerIndex;
                bufferIndex-=headerIndex;
                continue;
            }
            // As a signed byte the second header byte must be 0xFA or 0xFB (MPEG-1 Layer III) or
            // 0xF2 or 0xF3 (MPEG-2 Layer III), the low bit only telling whether a CRC follows; any
            // other value is a false sync, so one byte is dropped and the search resumes.
            rr=buffer[1];
            if(rr==-6||rr==-5||rr==-14||rr==-13){
                mpeg1=rr==-6||rr==-5;
            }else{
                for(rr=0;rr<buffer.length-1;rr++){
                    buffer[rr]=buffer[rr+1];
                }
                position++;
                bufferIndex--;
                continue;
            }
            if(mpeg1){
                bitrate=MPEG1_BITRATES[(buffer[2]&0xf0)>>4];
                sampleRate=MPEG1_SAMPLE_RATES[(buffer[2]&0x0c)>>2];
            }else{
                bitrate=MPEG2_BITRATES[(buffer[2]&0xf0)>>4];
                sampleRate=MPEG2_SAMPLE_RATES[(buffer[2]&0x0c)>>2];
            }
            // Index 0 or 15 of either bitrate table, and index 3 of either rate table, yield 0, so
            // those two header bytes are skipped as a bad header.
            if(bitrate==0||sampleRate==0){
                bufferIndex-=2;
                System.arraycopy(buffer,2,buffer,0,bufferIndex);
                position+=2;
                continue;
            }
            // Every valid header overwrites the kept sample rate. For the frame size below, MPEG-1
            // at 128 kbit/s and 44100 Hz gives 144*128000/44100 = 417 bytes, or 418 with the
            // padding bit.
            this.sampleRate=sampleRate;
            // frame length in bytes (MPEG-2 frames hold half the samples), plus the padding bit
            frameSize=(mpeg1?144:72)*bitrate*1000/sampleRate+((buffer[2]&0x2)>>1);
            // Channel-mode bits 11 in byte 3 mean a single channel, which moves the gain field;
            // its 8 bits are rebuilt from the tail of one byte and the head of the next, e.g. for
            // MPEG-1 single channel the low bit of byte 10 becomes bit 7 and the top seven bits of
            // byte 11 become bits 6..0.
            if((buffer[3]&0xc0)==0xc0){
                if(mpeg1){
                    gain=((buffer[10]&1)<<7)+((buffer[11]&0xfe)>>1);
                }else{
                    gain=((buffer[9]&3)<<6)+((buffer[10]&0xfc)>>2);
                }
            }else{
                if(mpeg1){
                    gain=((buffer[9]&0x7f)<<1)+((buffer[10]&0x80)>>7);
                }else{
                    gain=0;
                }
            }
            bitrateSum+=bitrate;
            this.frameOffsets[this.frameCount]=position;
            this.frameSizes[this.frameCount]=frameSize;
            this.frameGains[this.frameCount]=gain;
            if(gain<minGain)
                minGain=gain;
            if(gain>maxGain)
                maxGain=gain;
            if(++this.frameCount==capacity){
                // grow the tables, estimating the total frame count from the average bitrate
                long estimate=(long)fileLength/(bitrateSum/frameCount)*sampleRate/144000*11/10;
                capacity*=2;
                if(estimate>=capacity)
                    capacity=(int)Math.max(capacity,Math.min(estimate,(long)fileLength));
                int[] newOffsets=new int[capacity];
                int[] newSizes=new int[capacity];
                int[] newGains=new int[capacity];
                for(int i=0;i<frameCount;i++){
                    newOffsets[i]=this.frameOffsets[i];
                    newSizes[i]=this.frameSizes[i];
                    newGains[i]=this.frameGains[i];
                }
                this.frameOffsets=newOffsets;
                this.frameSizes=newSizes;
                this.frameGains=newGains;
            }
            // a first frame with "Xing" or "Info" after its side information is the encoder's silent
            // tag frame (the whole song's frame count), no audio: the next frame takes its place
            if(this.frameCount==1){
                // The read goes through the channel at an explicit position, which leaves the
                // stream position alone, so the skip below still lands on the next frame;
                // resetting frameCount makes the next frame overwrite slot 0.
                byte[] side=new byte[28];
                fis.getChannel().read(ByteBuffer.wrap(side),fis.getChannel().position());
                String tag=new String(side,StandardCharsets.ISO_8859_1);
                if(tag.contains("Xing")||tag.contains("Info"))
                    this.frameCount=0;
            }
            // Twelve bytes of this frame were already consumed, so only the rest is skipped; the
            // window is then empty and is refilled at the next header.
            fis.skip(frameSize-12);
            position+=frameSize;
            bufferIndex=0;
        }
        fis.close();
    }

    /**
     * Writes frames startFrame to startFrame+frameCount-1 byte for byte, dropping any bytes
     * between frames, and startFrame+frameCount must not exceed the indexed count. The buffer is
     * sized to the largest frame in the range, and f is then reused as the input position so the
     * gap before each frame can be skipped. A read cut short at end of file writes only what
     * arrived, and nothing for -1.
     */
    @Override
    public void ecrireSong(File file, int startFrame, int frameCount) throws IOException {
        file.createNewFile();
        FileInputStream fis=new FileInputStream(this.file);
        FileOutputStream fos=new FileOutputStream(file);
        int f=0;
        for(int i=0;i<frameCount;i++){
            if(this.frameSizes[startFrame+i]>f)
                f=this.frameSizes[startFrame+i];
        }
        byte[] buffer=new byte[f];
        for(int i=f=0;i<frameCount;i++){
            int gap=this.frameOffsets[startFrame+i]-f;
            int size = this.frameSizes[startFrame+i];
            if(gap>0){
                fis.skip(gap);
                f+=gap;
            }
            int got=fis.read(buffer,0,size);
            fos.write(buffer,0,Math.max(got,0));
            f+=size;
        }
        fis.close();
        fos.close();
    }

    @Override
    public int getFrameOffset(int frame) {
        // Frame 0 and below map to 0, and frameCount and beyond map to the file length, so a range
        // from the first frame includes any bytes before it and one ending after the last frame
        // runs to end of file.
        return frame<=0?0:frame>= frameCount? this.fileLength: frameOffsets[frame];
    }

    @Override
    public int getSamplesPerFrame() {
        // samples a frame: MPEG-2's sample rates are all below 32000
        return sampleRate<32000?576:1152;
    }

}
