/*
 * Loads the layered background images for a numbered map and draws them each frame, shifted by
 * GameCanvas.scrollX and scrollOffsetY. loadMap calls reset and then picks a loader by map number.
 * The loader fills layerImages and groundImage, and sometimes closeImage or cloudImages.
 * initMidLayers then lays the mid layers end to end, which fixes mapLength. drawBackground draws
 * clouds, then mid layers, then ground; drawCloseLayer is a separate public call. All state is
 * static and shared, and the per-map tables are indexed by mapIndex from 0 to 20.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class  Renderer {
	/**
	 * Folder number for each of the 21 map indexes, used to build paths such as
	 * /map/<folder>/0.png.
	 */
	private static short[] mapFolders = {
		0,1,1,2,2,3,3,4,5,5,1,1,3,3,2,2,4,4,5,5,5};
	/**
	 * Length of layerImages for case 0 and for maps loaded by loadStandardLayers or
	 * loadCountedLayers; the other loaders always use three images.
	 */
	private static short[] layerCounts = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	/**
	 * Number of mid-layer slots initMidLayers places for each map; each slot adds one image width
	 * to mapLength.
	 */
	private static short[] midLayerCounts = {1,6,1,6,6,6,1,1,6,1,6,6,6,6,6,1,6,1,6,6,1}; 
	/**
	 * Two entries per map: walk top at 2*mapIndex, depth at 2*mapIndex+1. For example, map 7 reads
	 * 177 and 110.
	 */
	private static short[] walkBands = {
		210,110,
		210,110,
		210,110,
		210,110,
		210,110,
		210,100,
		210,100,
		177,110,
		210,110,
		210,110,
		210,110,
		210,110,
		210,100,
		210,100,
		210,110,
		210,110,
		177,110,
		177,110,
		210,110,
		210,110,
		210,110};
	
	/**	图层图片.	 */
	private static Image[] layerImages;
	private static Image groundImage;
	private static Image closeImage;
	private static Image[] cloudImages;
	/**
	 * Parallel to midLayerPositions: which layerImages entry each slot shows.
	 */
	private static int[] midLayerImageIndex;
	private static int[] midLayerPositions;
	private static int mapIndex;
	/**
	 * Counts from 0 up to 1000, then wraps to 0.
	 */
	private static int frameCounter;
	private static int mapLength;
	/**
	 * Distance each cloud has moved leftward since it last wrapped, one entry per cloud image.
	 */
	private static int[] cloudOffsets;

	public static int getMapLength() {
		return mapLength;
	}
	
	/** 加载地图背景 */
	public static void loadMap(int level) {
		mapIndex = level;
		// Resetting first zeroes mapLength and clears cloudImages and closeImage, so a map without
		// them skips cloud drawing and the close layer.
		reset();
		
		// A level outside 0..20 matches no case, leaving layerImages null, and initMidLayers then
		// throws; callers must pass 0..20.
		switch (mapIndex) {
			case 0:
				layerImages = new Image[layerCounts[mapIndex]];
				for(int i=0; i<layerImages.length; i++) {
					layerImages[i] = GraphicsUtil.loadImage(
							new StringBuffer().append("/map/").append(mapFolders[mapIndex]).append("/").append(i).append(".png").toString());
				}
				groundImage = GraphicsUtil.loadImage(
						new StringBuffer().append("/map/").append(mapFolders[mapIndex]).append("/ground.png").toString());
				break;
				
			case 1:
			case 2:
				loadStandardLayers();
				break;
				
			case 3:
			case 4:
				loadCountedLayers();
				break;
				
			case 5:
			case 6:
				loadLayersWithClose();
				break;
				
			case 7:
				loadLayersWithClouds();
				break;
				
			case 8:
			case 9:
				loadFallbackLayers();
				break;
				
			case 10:
			case 11:
				loadStandardLayers();
				break;
				
			case 12:
			case 13:
				loadLayersWithClose();
				break;
				
			case 14:
			case 15:
				loadCountedLayers();
				break;
				
			case 16:
			case 17:
				loadLayersWithClouds();
				break;
				
			case 18:
			case 19:
			case 20:
				loadFallbackLayers();
				break;
		}
		
		initMidLayers();
	}

	/** 随机排列中间层并计算地图长度 */
	private static void initMidLayers() {
		// Each slot takes a random image and starts where the previous one ended. With six slots
		// of 240-px images, positions run 0, 240 … 1200 and mapLength ends at 1440.
		if (layerImages.length > 0) {
			midLayerImageIndex = new int[midLayerCounts[mapIndex]];
			midLayerPositions = new int[midLayerCounts[mapIndex]];
			for(int i = 0; i < midLayerImageIndex.length; i++) {
				midLayerImageIndex[i] = GraphicsUtil.randomInt(layerImages.length);
				midLayerPositions[i] = mapLength;
				mapLength += layerImages[midLayerImageIndex[i]].getWidth();
				System.out.println("midLayerImageIndex["+i+"]:" + midLayerImageIndex[i] + "    " +
						"midLayerImagePos[" + i + "]:" + midLayerPositions[i]);
			}
			
			System.out.println("mapLen:" + mapLength);
		}
	}
	
	private static void loadStandardLayers() {
		layerImages = new Image[layerCounts[mapIndex]];
		for (int i = 0; i < layerImages.length; i++) {
			layerImages[i] = GraphicsUtil.loadImage(
					new StringBuffer()
							.append("/map/")
							.append(mapFolders[mapIndex])
							.append("/")
							.append(i)
							.append(".png")
							.toString());
		}
		groundImage = GraphicsUtil.loadImage(
				new StringBuffer()
						.append("/map/")
						.append(mapFolders[mapIndex])
						.append("/ground.png")
						.toString());
	}
	
	private static void loadCountedLayers() {
		layerImages = new Image[layerCounts[mapIndex]];
		for(int i = 0; i < layerImages.length; i++) {
			layerImages[i] = GraphicsUtil.loadImage(
					new StringBuffer()
							.append("/map/")
							.append(mapFolders[mapIndex])
							.append("/")
							.append(i)
							.append(".png")
							.toString());
		}
		groundImage = GraphicsUtil.loadImage(
				new StringBuffer()
						.append("/map/")
						.append(mapFolders[mapIndex])
						.append("/ground.png")
						.toString());
	}
	
	private static void loadLayersWithClose() {
		// Fixed at three images, ignoring layerCounts for this map.
		layerImages = new Image[3];
		for (int i = 0; i < layerImages.length; i++) {
			layerImages[i] = GraphicsUtil.loadImage(
					new StringBuffer()
							.append("/map/")
							.append(mapFolders[mapIndex])
							.append("/")
							.append(i)
							.append(".png")
							.toString());
		}
		groundImage = GraphicsUtil.loadImage(
				new StringBuffer()
						.append("/map/")
						.append(mapFolders[mapIndex])
						.append("/ground.png")
						.toString());
		closeImage = GraphicsUtil.loadImage(
				new StringBuffer()
						.append("/map/")
						.append(mapFolders[mapIndex])
						.append("/close.png")
						.toString());
	}
	
	private static void loadLayersWithClouds() {
		layerImages = new Image[3];
		for (int i = 0; i < layerImages.length; i++) {
			layerImages[i] = GraphicsUtil.loadImage(
					new StringBuffer()
							.append("/map/")
							.append(mapFolders[mapIndex])
							.append("/")
							.append(i)
							.append(".png")
							.toString());
		}
		groundImage = GraphicsUtil.loadImage(
				new StringBuffer()
						.append("/map/")
						.append(mapFolders[mapIndex])
						.append("/ground.png")
						.toString());
		cloudImages = new Image[3];
		// Recreated here, so every cloud starts at offset 0 when the map loads.
		cloudOffsets = new int[cloudImages.length];
		for (int i = 0; i < cloudImages.length; i++) {
			cloudImages[i] = GraphicsUtil.loadImage(
					new StringBuffer()
							.append("/map/")
							.append(mapFolders[mapIndex])
							.append("/cloud")
							.append(i)
							.append(".png")
							.toString());
		}
	}
	
	private static void loadFallbackLayers() {
		layerImages = new Image[3];
		// Always reads folder 1, whatever mapFolders holds for this map.
		for (int i = 0; i < layerImages.length; i++) {
			layerImages[i] = GraphicsUtil.loadImage(
					new StringBuffer()
							.append("/map/1/")
							.append(i)
							.append(".png")
							.toString());
		}
		groundImage = GraphicsUtil.loadImage("/map/1/ground.png");
	}

	/** 重置数据 */
	public static void reset() {
		mapLength = 0;
		midLayerImageIndex = null;
		midLayerPositions = null;
		layerImages = null;
		groundImage = null;
		closeImage = null;
		cloudImages = null;
		// Asks the VM to reclaim the dropped images before the next map's images are loaded.
		System.gc();
	}

	/** 帧计数 */
	public static void advanceFrame() {
		frameCounter++;
		if (frameCounter > 1000) {
			frameCounter = 0;
		}
	}

	/** 渲染背景：云层、中间层、地面 */
	public static void drawBackground(Graphics g) {
		// Records which stage was running so the catch can print it. A failure skips the remaining
		// stages for this frame only.
		int debug = 0;
		try {
			debug = 1;
			drawClouds(g);
			
			debug = 2;
			drawMidLayers(g);
			
			debug = 3;
			drawGround(g);
		} catch (RuntimeException e) {
			System.out.println("debug:" + debug);
			e.printStackTrace();
			return;
		}
	}

	/** 绘制云层 */
	private static void drawClouds(Graphics g) {
		if (cloudImages != null) {
			for (int i = 0; i < cloudImages.length; i++) {
				int cloudWidth = cloudImages[i].getWidth();
				// Cloud i moves i+1 px per call and wraps once it has moved past 240 plus its
				// width.
				cloudOffsets[i]+=i+1;
				if (cloudOffsets[i] > 240 + cloudWidth) {
					cloudOffsets[i] = 0;
				}
				int cloudX = GameCanvas.scrollX + 240 +cloudWidth-cloudOffsets[i];
				// scrollX cancels out, so x is 240 minus the offset. A cloud enters at the right
				// edge and has fully left at x = -width, whatever the camera does.
				g.drawImage(cloudImages[i], cloudX-cloudWidth - GameCanvas.scrollX, 20 + i * 20, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/** 绘制中间层 */
	private static void drawMidLayers(Graphics g) {
		int startY = 0;
		
		// Restores a full 240x320 screen clip before world drawing.
		g.setClip(0, 0, 240, 320);
		
		if (layerImages != null) {
			
			for (int i = 0; i < midLayerImageIndex.length; i++) {
				int cx = midLayerPositions[i];
				int w = layerImages[midLayerImageIndex[i]].getWidth();
				int h = layerImages[midLayerImageIndex[i]].getHeight();
				// Overlap test in world coordinates between the image rectangle, whose top is at y
				// 0, and the 240x320 view.
				boolean isVisible = cx + w >= GameCanvas.scrollX && startY + h >= GameCanvas.scrollOffsetY
						&& cx <= GameCanvas.scrollX + 240 && startY <= GameCanvas.scrollOffsetY
						+ 320;
				
				if (isVisible) {
					g.drawImage(layerImages[midLayerImageIndex[i]], cx - GameCanvas.scrollX, startY - GameCanvas.scrollOffsetY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/** 绘制底部地面 */
	private static void drawGround(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int imageWidth = groundImage.getWidth();
		int imageHeight = groundImage.getHeight();
		// Enough tiles to cover the screen after shifting by up to one tile width. For a 100-px
		// tile: 240/100+1 = 3; 300-240 = 60 < 100, so 4 tiles.
		int count = 240 / imageWidth + 1;
		if (count * imageWidth - 240 < imageWidth) {
			count++;
		}
		// The modulo makes the tiles repeat seamlessly however far scrollX has moved.
		int scrollOffset = GameCanvas.scrollX % imageWidth;
		
		for (int i = count - 1; i >= 0; i--) {
			// Bottom-anchored at screen bottom, so only vertical scroll moves the ground.
			g.drawImage(groundImage, i * imageWidth - scrollOffset, 320 - GameCanvas.scrollOffsetY, Graphics.BOTTOM
					| Graphics.LEFT);
		}
	}

	/** 绘制近景层 */
	public static void drawCloseLayer(Graphics g) {
		// Public and separate from drawBackground, so the caller decides what this layer is drawn
		// over.
		g.setClip(0, 0, 240, 320);
		if (closeImage != null) {
			int closeWidth = closeImage.getWidth();
			int count = 240 / closeWidth + 1;
			if (count * closeWidth - 240 < closeWidth) {
				count++;
			}
			int scrollOffset = GameCanvas.scrollX % closeWidth;
			
			for (int i = count - 1; i >= 0; i--) {
				g.drawImage(closeImage, i * closeWidth - scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** 获取行走带顶端的纵深 */
	public static int getWalkTop() {
		// Shifting left by one doubles mapIndex to reach the first entry of its pair.
		return walkBands[mapIndex << 1];
	}
	
	/** 获取行走带的纵深范围 */
	public static int getWalkDepth() {
		return walkBands[(mapIndex << 1) + 1];
	}
}
