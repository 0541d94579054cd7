/*
 * Builds one store tile for an EAGameItem: a background frame holding a centered title and a price
 * button, plus an image area laid out beneath the title. The constructor resolves the item's image
 * name through StoreManager, then reuses a DynamicImage already registered under that name or
 * frees whatever image holds this tile's slot and registers a new one. Each update draws the item
 * image or a cycling loading animation centered in that area, then updates the price label.
 */
package dk.torlatro.skeleton.dailybonus;

import com.ea.nimble.Log.Helper;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.dynamicimages.DynamicImage;
import dk.torlatro.skeleton.dynamicimages.ImageManager;
import dk.torlatro.skeleton.ipsp.EATicker;
import dk.torlatro.skeleton.ipsp.EAGameItem;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Rect2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.skeleton.widget.Tile;
import dk.torlatro.util.StringTable;

public final class StoreMenuItem extends Tile
{
   public int imageId;
   public EAGameItem item; //Item shown by this tile
   AnimatedWidget background;
   TextWidget title;
   Button2 priceLabel;
   Rect2 layout;
   public DynamicImage dynamicImage; //Image loaded for the item
   
   /**
    * Sums padding, three lines of style-6 text and the label height, then adds half the screen
    * height; e.g. PADDING 4, textSpan 30, label 20, screen 800 gives 8+30+8+20+8+400 = 474.
    */
   public static int getHeightForWidth(int labelHeight)
   {
      int h = MenuRenderer.PADDING*2 +
         MenuRenderer.textSpan(6, 3) + MenuRenderer.PADDING*2 + 
         labelHeight + MenuRenderer.PADDING*2;
      h += Dimens.screenHeight/2;
      return h;
   }
   
   /**
    * The image is scaled by Carousel.fitScale from its own size to the layout box, so any image
    * size fits the image area.
    */
   private final void drawImage(int img, int x, int y) {
      MenuRenderer.drawFrameAt(img, x, y, 0xff,
         Carousel.fitScale(Draw.getImageWidth(img), Draw.getImageHeight(img), layout.width, layout.height),
         null, 0);
   }
   
   public StoreMenuItem(EAGameItem item, int imageNumber, int sriteSlot, int vWidth, int vHeight)
   {
      super(vWidth, vHeight);
      imageId = imageNumber;
      this.item = item;
      background = new AnimatedWidget(false, MenuRenderer.normalFrames, 0xff, 0, 0, 
         getWidth(), getHeight());
      addChild(background);
      

      // Title starts full-tile size and is resized at the end of the constructor.
      title = new TextWidget(0, 0, getWidth(), getHeight(), 0, EATicker.convertUnsupportedChars(item.title), 6);
      title.setCentered(true);
      title.setOffset(1);
      background.addChild(title);
      
      priceLabel = new Button2(false, -1, 0, 0);
      priceLabel.setSlot(1, sriteSlot, -1);
      background.addChild(priceLabel);
      
      layout = new Rect2();
      
      // look up the image name for this item
      int mtxItemID = item.sellID;
      String imgName = null;
      
      // Without a visible store entry for the sell ID, imgName stays null and no image is
      // requested.
      if (StoreManager.findVisibleItem(mtxItemID) != null) { //found
      	imgName = StoreManager.findVisibleItem(mtxItemID).label;
      }      
      else { //not found
      	Helper.LOGDS("STMenuItem","Returning null ImageName");
      	imgName = null;
      }
      //Add the price label
      if(item.freeItem)
    	  priceLabel.setLabel(StringTable.lookup(0x1B0008));
      else
    	  priceLabel.setLabel(String.valueOf(item.itemPrice));
      

      // Reuse comes first, by exact image-name match over all registered images.
      if(imgName != null)
      {
    	  String imageName = imgName;
    	  
    	  //Check if the image is already registered, if it is, reuse it
    	  int index = -1;
    	  for(int i = 0; i < ImageManager.images.size(); i++)
    	  {
    		  if(((DynamicImage) ImageManager.images.get(i)).getImageName().equals(imgName))
    		  {
    			  index = i;
    			  break;
    		  }
    	  }
    	  
    	  dynamicImage = (index != -1) ? ImageManager.getAt(index) : null;
    	  
    	  if(dynamicImage == null)
    	  {
    		  //Have not encounter this image before.......

    		  //Check if an image already uses this slot, if so release it
    		  dynamicImage = ImageManager.findBySlot(this.imageId);
    		  if (dynamicImage != null)
    		  {
    			  int imageIndex = ImageManager.indexOfSlot(this.imageId);
    			  if (imageIndex != -1)
    			  {
    				  ((DynamicImage) ImageManager.images.get(imageIndex)).release();
    				  ImageManager.images.removeAt(imageIndex);
    			  }
    		  }

    		  dynamicImage = new DynamicImage(this.imageId, -1, imageName, "iphone" , "en");
    		  ImageManager.add(dynamicImage, true);
    	  }
    	  else
    	  {
    		  // An already finished image is only logged, not reloaded; an unfinished one is told
    		  // to loadCached.
    		  if(dynamicImage.isFinished())
    		  {
    			  Logger.log("STMenuItem:" + item.title + " dynamicImage download failed. Force retry for:" + imgName);
    		  }
    		  else dynamicImage.loadCached();
    	  }

      }
      else
      {
    	  Logger.log("MTX product does not have image:" + item.title);
      }
      
      // Order matters: the title height must be set before layout.y reads title.getBottom(), and
      // the background size before the price label and layout.height use its edges.
      title.setWidth(getWidth());
      title.setHeight(MenuRenderer.textSpan(6, 3));
      title.setLocalPosition(0, MenuRenderer.PADDING*2);
      background.setLocalPosition(0, 0);
      // Shortening by half the label height lets the label, anchored at the background's
      // bottom-right corner, hang half outside it.
      background.setHeight(getHeight() - priceLabel.getHeight()/2);
      background.setWidth(getWidth());
      priceLabel.setLocalPosition(background.getRight(), background.getBottom());
      layout.width = getWidth();
      // Image area is inset 2*PADDING per side and centered; e.g. width 200, PADDING 4 gives width
      // 184 at x 8.
      layout.width -= (MenuRenderer.PADDING*2)*2;
      layout.x = (getWidth() - layout.width) >> 1;
      layout.y = title.getBottom();
      layout.height = background.getBottom() - layout.y - MenuRenderer.PADDING*2;
   }
   
   
   @Override
   public final void update()
   {
      super.update();
      int ax = getOriginX();
      int ay = getOriginY();
      // Center of the image area in absolute coordinates.
      final int x = ax + layout.x + (layout.width>>1);
      final int y = ay + layout.y + (layout.height>>1);
      final int glance = 100;
      
      // mtxImageData takes priority; a dynamic image with source 2 draws from its slot; a finished
      // image with another source draws nothing.
      if (item.mtxImageData != null) 
      {
    	  drawImage(imageId,x,y);
      } 
      else if (dynamicImage != null) 
      {
    	  if (dynamicImage.getSource() == 2) 
    	  {
    		  drawImage(dynamicImage.getSlot(),x,y);
    	  } 
    	  else if (dynamicImage.isFinished() == false) 
    	  {
    		  MenuRenderer.drawHint(x,y);
    		  // Frame is 1376 plus (now/100)&7, cycling eight frames; now 2350 gives 1383.
    		  Draw.drawImage(((int)(Logger.now()/glance) & 7) + 1376,x,y);
    	  }
      }
      priceLabel.update();
   }
   
   @Override
   public final void dispose()
   {
      // dynamicImage stays registered in ImageManager, so later tiles with the same name can reuse
      // it.
      title = null;
      priceLabel = null;
      layout = null;
      item = null;
      super.dispose();
   }
}
