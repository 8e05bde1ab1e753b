/*
 * Holds animation data loaded from two binary resources and draws it. frames is a list of parts,
 * each three shorts: a packed word with image index, visible flag and orientation, then an x and a
 * y offset. motions maps a state and a direction to a frame index. loadFrames and loadMotions must
 * both have run before either draw method, which looks up motions[state][direction], walks that
 * frame's parts, applies optional horizontal and vertical mirroring, and hands each visible part
 * to Draw.drawImageRegion. applyDiff and applyPartialDiff patch parts of already loaded frames in
 * place from a stream.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationData {
   
   /**
    * Draws one motion frame with each part anchored at drawX, drawY; h and v mirror the whole
    * frame, so both the part offsets and each part's orientation flip. Every imgIdx in the frame
    * must be a valid index into images, hidden parts included, because the size is read before the
    * visibility test.
    */
   public static void drawFrame( Graphics g, Image[] images, AnimationData animationDat, byte state, byte direction, int drawX, int drawY, boolean h, boolean v )
   {
      int _i = 0, iMattrib = 0, unitW = 0, unitH = 0,
         k = 0, L = 0;

      short[] frame = animationDat.frames[animationDat.motions[state][direction]];
      for( _i = 0; _i < frame.length; _i = _i + 3 )
      {
         // Packed word layout: bits 0-11 are the image index, bit 12 is the visible flag and bits
         // 13-15 the orientation; the 0xE000 mask keeps the shifted result in 0..7 even though the
         // short is sign-extended.
         short imgIdx      = (short)( frame[_i] & 0xFFF );
         int orient  = ( frame[_i] & 0xE000 ) >> 13;
         int l    = frame[_i] & 0x1000;
         unitW         = images[imgIdx].getWidth();
         unitH         = images[imgIdx].getHeight();
         short unit_x      = frame[_i + 1];
         short unit_y      = frame[_i + 2];
         // k and L are the pixel shift that keeps a flipped or rotated image at the part's offset;
         // for whole images they start at zero.
         k = 0;
         L = 0;
         // flip the transform for horizontal / vertical mirroring
         if( h )
            orient = orient ^ 1;
         // h toggles bit 0 and v toggles bit 1, so a part stored with orientation 3 and drawn with
         // both flags becomes 0.
         if( v )
            orient = orient ^ 2;
         int trNum = orient;
         // Orientation codes are remapped to the transform value passed to Draw.drawImageRegion
         // (0→0, 1→2, 2→1, 3→3, 4→5, 5→4, 6→7, 7→6), and k, L move to the far edge on each flipped
         // axis; cases 4 to 7 swap the roles of width and height. Example: a 16×8 image with
         // orientation 1 gets k = 15.
         if( l > 0 )
            switch( trNum )
            {
               case 0:
                  iMattrib = 0;
               break;
               case 1:
                  k = ( unitW - 1 ) - k;
                  iMattrib = 2;
               break;
               case 2:
                  L = ( unitH - 1 ) - L;
                  iMattrib = 1;
               break;
               case 3:
                  k = ( unitW - 1 ) - k;
                  L = ( unitH - 1 ) - L;
                  iMattrib = 3;
               break;
               case 4:
                  int t;
                  t = k;
                  k = ( unitH - 1 ) - L;
                  L = t;
                  iMattrib = 5;
               break;
               case 5:
                  int t_input;
                  t_input = k;
                  k = L;
                  L = t_input;
                  iMattrib = 4;
               break;
               case 6:
                  int t2 = k;
                  k = ( unitH - 1 ) - L;
                  L = ( unitW - 1 ) - t2;
                  iMattrib = 7;
               break;
               case 7:
                  int t1 = k;
                  k = L;
                  L = ( unitW - 1 ) - t1;
                  iMattrib = 6;
               break;
            }
         // Under mirroring the offset is subtracted instead of added. With unit_x = 10, a 16-wide
         // image and h set, orientation 0 becomes 1, k = 15 and des_x = drawX - 25, so the part
         // covers drawX-25..drawX-10, the mirror of drawX+10..drawX+25.
         int des_x, des_y;
         if( h )
            des_x = drawX - unit_x - k;
         else
            des_x = drawX + unit_x - k;
         if( v )
            des_y = drawY - unit_y - L;
         else
            des_y = drawY + unit_y - L;
         // Parts without the visible flag are not drawn; iMattrib is only set by the switch, which
         // runs under the same test.
         if( l > 0 )
            Draw.drawImageRegion( g, images[imgIdx], 0, 0, unitW, unitH, des_x, des_y, iMattrib );

      }
   }
   

   /**
    * Same algorithm as drawFrame, but parts come from SpriteEntry regions: each region supplies
    * the image, width, height and an x, y anchor that seeds k and L, so flipped cases measure the
    * anchor from the opposite edge. Example: width 16, x 4, orientation 1 gives k = 11.
    */
   public static void drawSpriteFrame( Graphics g, SpriteEntry[] view_region, AnimationData animationDat, byte state, byte direction, int drawX, int drawY, boolean h, boolean v, ButtonStyle bs )
   {
      int _i = 0, iMattrib = 0, unitW = 0, unitH = 0,
         k = 0, L = 0;
      short[] frame = animationDat.frames[animationDat.motions[state][direction]];
      for( _i = 0; _i < frame.length; _i = _i + 3 )
      {

         short imgIdx = (short)( frame[_i] & 0xFFF );
         int orient = ( frame[_i] & 0xE000 ) >> 13;
         int l = frame[_i] & 0x1000;
         unitW = view_region[imgIdx].width;
         unitH = view_region[imgIdx].height;
         k = view_region[imgIdx].x;
         L = view_region[imgIdx].y;
         short unit_x = frame[_i + 1];
         short unit_y = frame[_i + 2];
         // flip the transform for horizontal / vertical mirroring
         if( h )
            orient = orient ^ 1;
         if( v )
            orient = orient ^ 2;
         int trNum = orient;
         if( l != 0 )
            switch( trNum )
            {
               case 0:
                  iMattrib = 0;
               break;
               case 1:
                  k = unitW - k - 1;
                  iMattrib = 2;
               break;
               case 2:
                  L = unitH - L - 1;
                  iMattrib = 1;
               break;
               case 3:
                  k = unitW - k - 1;
                  L = unitH - L - 1;
                  iMattrib = 3;
               break;
               case 4:
                  int t;
                  t = k;
                  k = unitH - L - 1;
                  L = t;
                  iMattrib = 5;
               break;
               case 5:
                  int t_input;
                  t_input = k;
                  k = L;
                  L = t_input;
                  iMattrib = 4;
               break;
               case 6:
                  int t2 = k;
                  k = unitH - L - 1;
                  L = unitW - t2 - 1;
                  iMattrib = 7;
               break;
               case 7:
                  int t1 = k;
                  k = L;
                  L = unitW - t1 - 1;
                  iMattrib = 6;
               break;
            }
         int des_x, des_y;
         if( h )
            des_x = drawX - unit_x - k;
         else
            des_x = drawX + unit_x - k;
         if( v )
            des_y = drawY - unit_y - L;
         else
            des_y = drawY + unit_y - L;

         if( l != 0 )
         {
            // images 292..313 are only drawn when the style flags are set
            if( 	bs.extraType == 0 && (imgIdx>=292 && imgIdx<=313))
            {
               continue;
            }
            // The region image is drawn from its own origin with the region's width and height;
            // the region x and y only shift the destination.
            Draw.drawImageRegion( g, view_region[imgIdx].image, 0, 0, unitW, unitH, des_x, des_y, iMattrib );
         }

      }
   }

   /**
    * Parses a frame file: after the header string comes a short frame count, then for each frame a
    * one-byte part count followed by three shorts per part, stored as read. A header other than
    * "XAD10" is only logged and parsing goes on; any exception ends parsing and is printed,
    * leaving the frames entries not yet read null.
    */
   public final void loadFrames( String fileName )
   {
      byte[] ball = Draw.readResourceBytes( fileName);
      ByteStream dataInputStream = new ByteStream( ball );
      try
      {
         String s;
         if( 	!( s = dataInputStream.readUTF2() ).equals( "XAD10" ) )
         {
            Draw.printDebug( "XAnimate frameDat VER error! thever:" + s );
         }
         frameCount = dataInputStream.readShort();
         frames = new short[frameCount][];
         short n_frame = 0, n_imageuit = 0, imdx = 0, px = 0, py = 0;
         for( n_frame = 0; n_frame < frameCount; ++n_frame )
         {
            n_imageuit = (short)dataInputStream.readByte();
            frames[n_frame] = new short[ (int)( n_imageuit * 3 ) ];
            for( int i = 0; i < ( n_imageuit * 3 ); i = i + 3 )
            {
               imdx = dataInputStream.readShort();
               frames[n_frame][i] = imdx;
               px = dataInputStream.readShort();
               frames[n_frame][i + 1] = px;
               py = dataInputStream.readShort();
               frames[n_frame][i + 2] = py;
            }
         }
         // Drops the stream's reference to the loaded bytes once parsing has succeeded.
         dataInputStream.buffer = null;
      }
          
      catch( Exception e ){ e.printStackTrace(); }
   }

   /**
    * Parses a motion file with header "XAA10": a short state count, then for each state a short
    * direction count and that many shorts, each an index into frames as drawFrame uses it. A wrong
    * header and exceptions are handled as in loadFrames.
    */
   public final void loadMotions( String fileName )
   {
      byte[] ball = Draw.readResourceBytes( fileName );
      ByteStream dataInputStream = new ByteStream( ball );
      try
      {
         String s;
         if( ! ( s = dataInputStream.readUTF2() ).equals( "XAA10" ) )
         {
            Draw.printDebug( "XAnimate motionDat VER error! thever:" + s );
         }
         motionCount = dataInputStream.readShort();
         short n_state = 0, n_direction = 0;
         motions = null;
         motions = new short[motionCount][];
         for( n_state = 0; n_state < motionCount; ++n_state )
         {
            n_direction = dataInputStream.readShort();
            motions[n_state] = new short[n_direction];
            for( short i = 0; i < motions[n_state].length; i = ++ i )
            {
               short tmp;
               tmp = dataInputStream.readShort();
               motions[n_state][i] = tmp;
            }
         }
         dataInputStream.buffer = null;
      }
          
      catch( Exception e ){ e.printStackTrace(); }
   }

   /**
    * Patches single parts of loaded frames, so loadFrames must have run and every record must name
    * an existing frame and part. After header "XAX10" and a short record count, each record is a
    * frame index byte read as 0..255, a short whose top 5 bits give the part index and low 11 bits
    * the image index, a flag byte, then signed byte x and y offsets.
    */
   public final void applyDiff( ByteStream dataInputStream )
   {
      try
      {
         String s;
         if( !( s = dataInputStream.readUTF2() ).equals( "XAX10" ) )
         {
            Draw.printDebug( "XAnimate diff VER error! thever:" + s );
         }
         short differct = dataInputStream.readShort();
         short n_frame = 0;
         for( n_frame = 0; n_frame < differct; ++n_frame )
         {
            short unOffs = (short)( dataInputStream.readByte() & 0xFF );
            short data1 = dataInputStream.readShort();
            byte point = (byte)( ( data1 & 0xF800 ) >> 11 );
            short idx_image = (short)( data1 & 0x7FF );
            short data2 = (short)( dataInputStream.readByte() & 0xFF );
            // The mask and OR steps rebuild the packed word: bit 7 of data2 becomes the visible
            // flag at bit 12, the 11-bit image index fills bits 0-10 with bit 11 cleared, and
            // data2 bits 0-2 land in orientation bits 13-15, while higher bits fall outside the
            // short. Example: data2 0x85 with image 7 gives 0xB007.
            int shift = frames[unOffs][3 * point];
            shift = shift & 0xEFFF;
            shift = shift | ( ( data2 & 0x80 ) << 5 );
            shift = shift & 0xF000;
            shift = shift | idx_image;
            shift = shift & 0x1FFF;
            shift = shift | ( ( data2 & 0x7F ) << 13 );
            frames[unOffs][3 * point] = (short)shift;
            // Offsets are replaced by signed bytes, so patched offsets lie in -128..127.
            frames[unOffs][3 * point + 1] = (short)dataInputStream.readByte(); 
            frames[unOffs][3 * point + 2] = (short)dataInputStream.readByte(); 
         }
         dataInputStream.buffer = null;
      }
          
      catch( Exception e ){ e.printStackTrace(); }
   }

   /**
    * Variant of applyDiff with no header and three-byte records (frame byte, packed short). Only
    * the image index is replaced: bits 12-15, the visible flag and orientation, are kept, bit 11
    * is cleared and the offsets are untouched.
    */
   public final void applyPartialDiff( ByteStream dataInputStream )
   {
      try
      {
         short differct = dataInputStream.readShort();
         short n_frame = 0;
         for( n_frame = 0; n_frame < differct; ++n_frame )
         {
            short unOffs = (short)( dataInputStream.readByte() & 0xFF );
            short data1 = dataInputStream.readShort();
            byte point = (byte)( ( data1 & 0xF800 ) >> 11 );
            short idx_image = (short)( frames[unOffs][3 * point] & 0xF000 | ( (int)( data1 & 0x7FF ) ) );
            frames[unOffs][3 * point] = idx_image; 
         }
         dataInputStream.buffer = null;
      }
          
      catch( Exception e ){ e.printStackTrace(); }
   }

    /**
     * One array per frame, holding its parts as flat triplets: packed word, x offset, y offset.
     */
    public short[] []              frames;
    /**
     * Indexed by state, then direction; each value selects an entry of frames.
     */
    public short[] []              motions;
   /**
    * Counts as read from the files; after a successful load they match the array lengths.
    */
   public short                   frameCount;
   public short                   motionCount;
}
