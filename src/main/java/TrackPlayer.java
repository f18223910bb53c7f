/*
 * Combines two jobs: instances step through and draw frames of a SpriteAnimation, while static
 * members run three sound channels over preloaded Player objects. Callers never drive players
 * directly. allocateSound, playLooped and stopSound post five-int commands into a per-channel ring
 * of seven slots, and the thread started by init drains it about every 62 ms in processQueue,
 * which calls allocatePlayer and releasePlayer. init must run first: enqueueCommand, loadSound,
 * unloadTrack and the channel queries return early until it sets initialized, and loadSound then
 * prepares the players for each track. The queue, channel arrays and players are shared by the
 * game thread and the sound thread, with enqueue, dequeue, processQueue and shutdown holding the
 * class lock.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class TrackPlayer implements Runnable {
   int posX;
   private int posY;
   /**
    * The SpriteAnimation this instance steps through and draws; animIndex -1 means no animation is
    * selected.
    */
   SpriteAnimation animation;
   private int animIndex;
   private int frameIndex;
   /**
    * Time spent on the current frame, in the units passed to advance.
    */
   private int frameTimer;
   private int tickDuration;
   /**
    * Passes left after the current one; a negative value means endless.
    */
   private int loopCount;
   private boolean finished;
   private int opacity;
   /**
    * Multiplied by a frame's tick count from the SpriteAnimation to give how long that frame
    * shows.
    */
   private static int defaultTickDuration = 62;
   /**
    * Render layer forced on the shared animation while drawing; -1 leaves the animation's own
    * layer.
    */
   private int layer;
   private static int trackCount;
   private static boolean initialized;
   /**
    * Raw bytes per track id below 24. loadSound drops them after building the last preloaded
    * player, so they remain only for tracks loaded with no players, which allocatePlayer then
    * builds on demand.
    */
   private static byte[][] trackData;
   private static int[] trackTypes;
   /**
    * The player each of the three channels holds, either borrowed from trackPlayers or built on
    * demand.
    */
   private static Player[] channelPlayers;
   /**
    * Preloaded players per track id, so one sound can be held by more than one channel at once.
    */
   private static Player[][] trackPlayers;
   private static int[] channelTrack;
   /**
    * Priority of the sound playing on each channel; the smaller number wins, as allocatePlayer
    * shows.
    */
   private static int[] channelPriority;
   /**
    * 0 free, 1 allocated, 2 playing, 3 paused, as set by processQueue, allocatePlayer and
    * releasePlayer.
    */
   private static int[] channelState;
   private static int[] channelVolume;
   private static int[] channelLoops;
   private static Thread thread;
   private static TrackPlayer instance;
   // command queue: 7 slots of 5 values per channel
   private static int[] queue;
   /**
    * Index of each channel's oldest command and the number pending; both change only under the
    * class lock.
    */
   private static int[] queueHead;
   private static int[] queueSize;
   /**
    * Set while processQueue runs, so a call reached from inside it returns at once.
    */
   private static boolean processing;
   /**
    * Scratch buffer for dequeueCommand: five command values plus the queue size before removal.
    */
   private static int[] command;

   TrackPlayer() {
      this.reset();
   }

   /**
    * Attaches the animation with nothing selected; play or startAnimation must follow before
    * anything draws.
    */
   TrackPlayer(SpriteAnimation animation) {
      this.reset();
      this.posX = 0;
      this.posY = 0;
      this.setAnimation(animation);
   }

   /**
    * Leaves the instance finished and without an animation, so render and advance do nothing until
    * startAnimation.
    */
   final void reset() {
      this.posX = 0;
      this.posY = 0;
      this.animIndex = -1;
      this.frameIndex = 0;
      this.animation = null;
      this.frameTimer = 0;
      this.loopCount = 1;
      this.layer = -1;
      this.finished = true;
      this.opacity = -1;
   }

   final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   final SpriteAnimation getAnimation() {
      return this.animation;
   }

   /**
    * startAnimation(-1, -1) leaves animIndex at -1 in every case, so a newly attached animation
    * starts with nothing selected.
    */
   final void setAnimation(SpriteAnimation animation) {
      this.animation = animation;
      if (animation != null) {
         this.startAnimation(-1, -1);
      } else {
         this.animIndex = -1;
      }

   }

    /**
     * Clearing to -1 first makes anim differ from the current index. The second call then restarts
     * from frame 0 and plays once, even when anim is already running.
     */
    final void play(int anim) {
      this.startAnimation(-1, 1);
      this.startAnimation(anim, 1);
   }

    final void startAnimation(int anim, int loops) {
      // Requesting the animation that is already running keeps its frame. loops 1 becomes
      // loopCount 0 (play once), 3 becomes 2 (two more passes) and 0 becomes -1 (endless).
      if (this.finished || anim != this.animIndex) {
         this.animIndex = anim;
         this.tickDuration = defaultTickDuration;
         this.setFrame(0);
         this.loopCount = loops - 1;
         this.finished = false;
      }

   }

   final int getAnimIndex() {
      return this.animIndex;
   }

   final int setFrame(int frame) {
      if (this.animIndex < 0) {
         return -1;
      }

      int count = this.getFrameCount();

      // Frames beyond the count wrap by whole counts: with 4 frames, 9 becomes 5 and then 1.
      while(frame > count) {
         frame -= count;
      }

      this.frameIndex = frame;
      this.frameTimer = 0;
      return frame;
   }

   final int getFrameIndex() {
      return this.frameIndex;
   }

   final int getFrameId() {
      if (this.animation != null && this.animIndex != -1) {
         return this.animation.getFrameIdAt(this.animIndex, this.frameIndex);
      }

      return -1;
   }

   final void setLayer(int layer) {
      this.layer = layer;
   }

   final int getLoopCount() {
      return this.loopCount;
   }

   final int getFrameCount() {
      return this.animIndex >= 0 ? this.animation.getFrameCount(this.animIndex) : -1;
   }

   final boolean isFinished() {
	   // No selection counts as finished, and a negative loopCount keeps the animation unfinished
	   // forever.
	   if (this.animIndex < 0) {
           return true;
        } else if (this.loopCount < 0) {
           return false;
        } else {
           return this.finished;
        }
   }

    final void render() {
      if (this.animIndex >= 0) {
         // -1 and 100 both draw fully opaque.
         if (this.opacity != -1 && this.opacity != 100) {
        	   GameEngine.setRenderState(GameEngine.RENDER_BLEND);
               GameEngine.applyOpacity(this.opacity);
         }

         int previousLayer;
         // The layer is swapped in only for this draw and restored afterwards, so other users of
         // the same SpriteAnimation keep theirs.
         if (this.layer != -1) {
        	 previousLayer = this.animation.getRenderLayer();
            this.animation.setRenderLayer(this.layer);
            this.animation.draw(GameEngine.renderTarget, this.animIndex, this.frameIndex, this.posX, this.posY, 0);
            this.animation.setRenderLayer(previousLayer);
         } else {
            this.animation.draw(GameEngine.renderTarget, this.animIndex, this.frameIndex, this.posX, this.posY, 0);
         }
         // flushRender follows every draw, including those drawn with blending switched on.
         GameEngine.flushRender();
      }

   }

    final void advance(int elapsedTime) {
        if (this.finished || this.animIndex < 0) {
            return;
        }

        int totalFrameDuration = 0;

        if (this.animIndex >= 0) {
            int frameTicks = this.animation.getFrameTicks(this.animIndex, this.frameIndex);
            totalFrameDuration = frameTicks * this.tickDuration;
        }

        // A frame of zero ticks stops the animation on it.
        if (totalFrameDuration == 0) {
            return;
        }

        // frameTimer is tested before this call's time is added, so a change shows one call late.
        // At most one frame moves per call, and the excess carries over: with 2 ticks of 62 a
        // frame lasts 124, and a timer of 130 moves on and keeps 6.
        if (this.frameTimer >= totalFrameDuration) {
            this.frameTimer -= totalFrameDuration;

            // On the last frame, loopCount 0 marks the animation finished, a positive count is
            // reduced by one and the frame wraps, and a negative count wraps endlessly.
            if (this.frameIndex < this.animation.getFrameCount(this.animIndex) - 1) {
                ++this.frameIndex;
            } else if (this.loopCount == 0) {
                this.finished = true;
            } else {
                if (this.loopCount > 0) {
                    --this.loopCount;
                }
                this.frameIndex = 0;
            }
        }

        this.frameTimer += elapsedTime;
    }

   final void setOpacity(int opacity) {
      this.opacity = opacity;
   }

   // Finds a preloaded player of the track that no channel is playing
   private static Player findIdlePlayer(int trackId) {
      if (trackPlayers[trackId] == null) {
         return null;
      }

      Player[] players = trackPlayers[trackId];
      for (int p = 0; p < players.length; ++p) {
         Player candidate = players[p];
         boolean busy = false;

         for (int ch = 0; ch < channelPlayers.length; ++ch) {
            try {
               if (channelPlayers[ch] == candidate) {
                  // A channel that still holds this player but no longer plays it is released
                  // here, freeing the player for reuse.
                  if (isPlaying(ch)) {
                     busy = true;
                  } else {
                     releasePlayer(ch);
                  }
               }
            } catch (Exception ignored) {
            }
         }

         if (!busy) {
            return candidate;
         }
      }

      // null when the track has no preloaded players or every one of them is playing.
      return null;
   }

   /**
    * Maps any slot number onto 0 to 6: 9 gives 2 and -1 gives 6.
    */
   private static int wrapSlot(int slot) {
      while (slot >= 7) {
         slot -= 7;
      }

      while (slot < 0) {
         slot += 7;
      }

      return slot;
   }

   /**
    * Each channel owns 35 ints, five per slot, so channel 2, slot 3 starts at 70 + 15 = 85.
    */
   private static int slotOffset(int channel, int slot) {
      return channel * 7 * 5 + slot * 5;
   }

   /**
    * Commands are ignored until init runs. Cancelled entries get type 0, which processQueue skips,
    * and they still occupy their slot and count in the size. An eighth command replaces the oldest.
    */
   private static synchronized void enqueueCommand(int channel, int type, int arg1, int arg2, int arg3, int arg4) {
      if (initialized) {
         int head = queueHead[channel];
         int size = queueSize[channel];
         // With 7 commands pending, tail equals head, so the write below lands on the oldest.
         int tail = wrapSlot(head + size);

         // drop pending commands of the same type that the new one replaces
         for (int n = 0; n < size; ++n) {
            int offset = slotOffset(channel, wrapSlot(tail - n - 1));
            // A pending command of the same type is cancelled outright, except allocate (1) and
            // play (3), which are cancelled only when their arg2, the priority, is at least the
            // new one. A pending play of priority 5 gives way to a new one of priority 3, while
            // one of priority 2 stays. Allocates always carry 0, so a new allocate cancels older
            // ones.
            if (queue[offset] == type && (type != 3 && type != 1 || queue[offset + 2] >= arg2)) {
               queue[offset] = 0;
            }
         }

         int offset = slotOffset(channel, tail);
         queue[offset] = type;
         queue[offset + 1] = arg1;
         queue[offset + 2] = arg2;
         queue[offset + 3] = arg3;
         queue[offset + 4] = arg4;
         // A full queue has just written over its oldest command, which is dropped.
         if (size == 7) {
            queueHead[channel] = wrapSlot(head + 1);
            --queueSize[channel];
         }
         queueSize[channel]++;
      }

   }

   private static void postCommand(int channel, int type, int arg1, int arg2, int arg3, int arg4) {
      enqueueCommand(channel, type, arg1, arg2, arg3, arg4);
   }

   // Copies the next command into out[0..4] and the queue size before it into out[5]
   private static synchronized void dequeueCommand(int channel, int[] out) {
      // out[5] holds the size before removal, so a zero tells processQueue there is nothing to
      // run; out[0..4] then keep their previous values.
      out[5] = queueSize[channel];
      if (queueSize[channel] > 0) {
         int offset = slotOffset(channel, queueHead[channel]);
         System.arraycopy(queue, offset, out, 0, 5);
         queueHead[channel] = wrapSlot(queueHead[channel] + 1);
         --queueSize[channel];
      }

   }

   /**
    * Sizes everything for 3 channels and 24 track ids, with queue holding 3 * 7 * 5 = 105 ints.
    * initialized is set before the thread starts, so the first processQueue pass does not return
    * early.
    */
   static void init() {
      channelPlayers = new Player[3];
      trackPlayers = new Player[24][];
      channelTrack = new int[3];
      channelPriority = new int[3];
      channelState = new int[3];
      channelVolume = new int[3];
      channelLoops = new int[3];
      queue = new int[105];
      queueHead = new int[3];
      queueSize = new int[3];
      command = new int[6];

      for (int ch = 0; ch < 3; ++ch) {
         channelTrack[ch] = -1;
         queueHead[ch] = 0;
         queueSize[ch] = 0;
      }

      trackCount = 24;
      trackData = new byte[24][];
      trackTypes = new int[trackCount];
      initialized = true;
      instance = new TrackPlayer();
      (thread = new Thread(instance)).start();
   }

    static synchronized void shutdown() throws Exception {
        // Stop commands are drained here only while the game is suspended; otherwise the release
        // loop below stops the players.
        stopAll();

        int i = 0;

        // release all channel players
        for (i = 0; i < 3; i++) {
            // Runs before initialized is cleared, because releasePlayer returns early without it.
            // It also runs before trackPlayers is emptied, since releasePlayer reads it to decide
            // whether to close.
            releasePlayer(i);
        }

        channelPlayers = null;

        // mark not initialized
        initialized = false;

        // release track data bytes
        for (i = 0; i < trackCount; i++) {
            trackData[i] = null;
        }
        trackData = null;

        // release track type array
        trackTypes = null;

        // release track player arrays
        for (i = 0; i < trackCount; i++) {
            if (trackPlayers[i] != null) {

                for (int j = 0; j < trackPlayers[i].length; j++) {
                    if (trackPlayers[i][j] != null) {
                        trackPlayers[i][j].close();
                    }
                    trackPlayers[i][j] = null;
                }
                trackPlayers[i] = null;
            }
        }

        channelTrack = null;
        channelPriority = null;
        channelState = null;
        channelVolume = null;
        channelLoops = null;
        // Clearing thread ends the loop in run after its current pass.
        thread = null;

        queue = null;
        queueHead = null;
        queueSize = null;
        command = null;

        GameEngine.refreshMedia();
    }

    /**
     * Loads a track's bytes through GameEngine.prepareSound and loadTrackData, then builds
     * playerCount players. Each gets its own stream over the same bytes and is realized and
     * prefetched up front, so starting it later is quick. Empty or missing data leaves the track
     * unloaded.
     */
    static void loadSound(String soundFile, int trackId, int playerCount) throws Exception {
      if (!initialized) {
         return;
      }
      if (trackId < 0) {
         return;
      }

      GameEngine.prepareSound(soundFile);
      byte[] data = GameEngine.loadTrackData(trackId);
      int type = GameEngine.loadedTrackType;

      // Checked again after loading, so nothing is stored if shutdown cleared the flag in the
      // meantime.
      if (initialized) {
         if (data == null || data.length <= 0) {
            return;
         }

         trackData[trackId] = data;
         trackTypes[trackId] = type;
         trackPlayers[trackId] = new Player[playerCount];

         for (int p = 0; p < playerCount; ++p) {
            trackPlayers[trackId][p] = Manager.createPlayer(new ByteArrayInputStream(trackData[trackId]), GameEngine.mediaType(trackTypes[trackId]));
            trackPlayers[trackId][p].realize();
            trackPlayers[trackId][p].prefetch();
            // The bytes are dropped once the last player is built, so from then on allocatePlayer
            // can only reuse these players. With playerCount 0 the loop never runs, and the bytes
            // stay for building players on demand.
            if (p == playerCount - 1) {
               trackData[trackId] = null;
            }
         }
      }

   }

    /**
     * A track counts as present while its bytes are held or its first preloaded player exists; the
     * null checks make it answer false after shutdown.
     */
    static boolean hasSound(int trackId) {
      if (trackData != null && trackId < trackData.length && trackData[trackId] != null) {
         return true;
      } else {
         return trackPlayers != null
               && trackId < trackPlayers.length
               && trackPlayers[trackId] != null
               && trackPlayers[trackId][0] != null;
      }
   }

    /**
     * Closes every preloaded player of the track, then frees any channel that was on it;
     * GameEngine.refreshMedia runs last.
     */
    static void unloadTrack(int trackId) {
      if (!initialized) {
         return;
      }
      if (trackId < 0) {
         return;
      }

      trackData[trackId] = null;
      if (trackPlayers != null && trackPlayers[trackId] != null) {
         for (int p = 0; p < trackPlayers[trackId].length; ++p) {
            if (trackPlayers[trackId][p] != null) {
               trackPlayers[trackId][p].close();
            }

            trackPlayers[trackId][p] = null;
         }
      }

      trackPlayers[trackId] = null;

      for (int ch = 0; ch < 3; ++ch) {
         if (trackId == getChannelTrack(ch)) {
            channelState[ch] = 0;
            // a player built on demand belongs to no track, so it is closed here
            if (channelPlayers[ch] != null) {
               channelPlayers[ch].close();
            }
            channelPlayers[ch] = null;
         }
      }

      GameEngine.refreshMedia();
   }

   // Queues loading of a track into the given channel
    static void allocateSound(int channel, int trackId) {
      if (trackId < 0) {
         return;
      }
	   // An allocate carries priority 0 in arg2, the slot that enqueueCommand compares.
	   postCommand(channel, 1, trackId, 0, -1, -1);
   }

   // Queues playback of a track on the given channel
    static void playLooped(int channel, int trackId, int loopCount, int priority) {
      if (trackId < 0) {
         return;
      }
	   // A play carries the track, priority, volume 100 and loop count; a loop count of 0 later
	   // means endless.
	   postCommand(channel, 3, trackId, priority, 100, loopCount);
   }

    /**
     * processQueue stops and releases this channel's player when the command runs.
     */
    static final void stopSound(int channel) {
      postCommand(channel, 4, -1, -1, -1, -1);
   }

   private static void allocatePlayer(int channel, int trackId, int priority) throws Exception {
      // A playing channel keeps its sound when its priority number is lower than the new one.
      // Playing 1 holds off a request of 3, while playing 3 gives way to 1.
      if (channelState[channel] == 2 && channelPriority[channel] < priority) {
         return;
      }
      // A player that has closed itself (MicroEmulator's do at the end of their media) is replaced.
      if (channelTrack[channel] == trackId && channelState[channel] != 0
            && channelPlayers[channel].getState() != Player.CLOSED) {
         return;
      }

      // Otherwise the channel is released and a free preloaded player is taken. A new player is
      // built only when none is free and the bytes are still held.
      releasePlayer(channel);
      channelPlayers[channel] = findIdlePlayer(trackId);
      if (channelPlayers[channel] == null) {
         if (trackData[trackId] == null) {
            return;
         }
         channelPlayers[channel] = Manager.createPlayer(
               new ByteArrayInputStream(trackData[trackId]),
               GameEngine.mediaType(trackTypes[trackId])
         );
      }

      if (channelPlayers[channel] == null) {
         return;
      }

      // State 1 means allocated but not started; a play command moves it to 2.
      channelState[channel] = 1;
      channelTrack[channel] = trackId;
   }

   /**
    * Starts the sound thread only if init created it and it is not running.
    */
   static void startThread() {
      if (thread != null && !thread.isAlive()) {
         thread.start();
      }

   }

   /**
    * Its lock keeps a stopAll or shutdown on another thread waiting while the sound thread drains,
    * and the processing flag stops reentry. Command types: 1 allocate, 2
    * release, 3 play, 4 stop, 5 pause, 6 resume; 0 is cancelled.
    */
   private static synchronized void processQueue() {
      if (!initialized) {
         return;
      }
      if (processing) {
         return;
      }

      processing = true;

      for (int ch = 0; ch < 3; ++ch) {
         dequeueCommand(ch, command);
         if (command[5] > 0) {
            // A channel marked playing whose player has stopped drops back to 1, as happens at the
            // end of its media. Otherwise allocatePlayer's priority test would keep blocking new
            // sounds.
            if (channelState[ch] == 2) {
               boolean playing;
               try {
                  playing = isPlaying(ch);
               } catch (Exception e) {
                  playing = false;
               }

               if (!playing) {
                  channelState[ch] = 1;
               }
            }

            // Each channel is drained fully on every pass, and a failing command skips only
            // itself.
            while (command[5] > 0) {
               try {
                  switch (command[0]) {
                  case 1:
                     allocatePlayer(ch, command[1], command[2]);
                     break;
                  case 2:
                     releasePlayer(ch);
                     break;
                  case 3: {
                     int trackId = command[1];
                     int priority = command[2];
                     int loops = command[4];
                     int volumeLevel = command[3];
                     // A play is dropped while the game is suspended, and this is checked again
                     // after allocation. A loop count of 0 becomes -1, which setLoopCount treats
                     // as endless.
                     if (!GameEngine.suspended) {
                        allocatePlayer(ch, trackId, priority);
                        if (!GameEngine.suspended && (channelState[ch] == 1 && channelPlayers[ch] != null)) {
                           if (loops == 0) {
                              channelPlayers[ch].setLoopCount(-1);
                           } else {
                              channelPlayers[ch].setLoopCount(loops);
                           }

                           // Rewinding first makes a reused player start from the beginning.
                           channelPlayers[ch].setMediaTime(0L);
                           channelPlayers[ch].start();
                           channelState[ch] = 2;
                           channelVolume[ch] = volumeLevel;
                           channelLoops[ch] = loops;
                           channelPriority[ch] = priority;
                           channelTrack[ch] = trackId;
                        }
                     }
                     break;
                  }
                  case 4:
                     if (channelPlayers[ch] != null) {
                        channelPlayers[ch].stop();
                        channelState[ch] = 1;
                        releasePlayer(ch);
                     }
                     break;
                  case 5:
                     // Pause (5) works only from playing, and resume (6) only from paused, moving
                     // between states 2 and 3.
                     if (channelState[ch] == 2 && channelPlayers[ch] != null) {
                        channelPlayers[ch].stop();
                        channelState[ch] = 3;
                     }
                     break;
                  case 6:
                     if (channelState[ch] == 3 && channelPlayers[ch] != null) {
                        channelPlayers[ch].start();
                        channelState[ch] = 2;
                     }
                     break;
                  default:
                     break;
                  }
               } catch (Exception ignored) { }

               dequeueCommand(ch, command);
            }
         }
      }

      processing = false;
   }

  /**
   * Drains the queue about every 62 ms until shutdown clears thread. While the game is suspended
   * it waits on GameEngine.lockObj, and any exception, an interrupt included, is ignored and the
   * loop goes on.
   */
  public final void run() {
       while(thread != null) {
          processQueue();

          try {
              synchronized(GameEngine.lockObj) {
                  if (GameEngine.suspended) {
                      GameEngine.lockObj.wait();
                  }
              }

              Thread.sleep(62L);
          } catch (Exception ignored) {
           }
      }

  }

   /**
    * True only for a channel below 3 whose player is in the STARTED state.
    */
   protected static boolean isPlaying(int channel) {
      if (!initialized) {
         return false;
      }

      if (channel < 3 && channelPlayers[channel] != null) {
         return channelPlayers[channel].getState() == Player.STARTED;
      }

      return false;
   }

   /**
    * State of channel 0's player, or -1 before init or when channel 0 holds no player.
    */
   static int getPlayerState() {
      if (!initialized) {
         return -1;
      }
      if (channelPlayers[0] == null) {
         return -1;
      }

      return channelPlayers[0].getState();
   }

   private static void releasePlayer(int ch) throws Exception {
      if (!initialized) {
         return;
      }

      if (channelPlayers[ch] != null) {
         // stop() throws on a player that has closed itself.
         if (channelPlayers[ch].getState() != Player.CLOSED) {
            channelPlayers[ch].stop();
         }
         int trackId = channelTrack[ch];
         // players owned by a loaded track are reused, others (built on demand) are closed
         if (trackId < 0 || trackPlayers[trackId] == null || trackPlayers[trackId].length == 0) {
            channelPlayers[ch].close();
         }

         channelPlayers[ch] = null;
      }

      // The channel is reset to free and trackless even when it held no player.
      channelState[ch] = 0;
      channelTrack[ch] = -1;
   }

   /**
    * Posts a stop for each channel. While the game is suspended the sound thread is waiting, so
    * the queue is drained here on the caller's thread.
    */
   static void stopAll() {
      for (int ch = 0; ch < 3; ++ch) {
         stopSound(ch);
      }

      if (GameEngine.suspended) {
         processQueue();
      }
   }

    /**
     * -1 before init and after shutdown.
     */
    static int getChannelTrack(int ch) {
      if (!initialized) {
         return -1;
      }

      if (channelTrack != null) {
         return channelTrack[ch];
      }

      return -1;
   }

    /**
     * Rewinds channel 2 only and returns the media time actually set, or -1 when that channel has
     * no player or the call throws.
     */
    static long rewindChannel() {
      if (!initialized) {
         return -1L;
      }

      long time = -1L;
      try {
         time = channelPlayers[2].setMediaTime(0L);
      } catch (Exception ignored) {
      }

      return time;
   }

    /**
     * Posts stops on every channel like stopAll and, while suspended, drains the queue; any
     * exception is swallowed.
     */
    static void resumeAll() {
      try {
         stopAll();
         if (GameEngine.suspended) {
            processQueue();
         }
      } catch (Exception ignored) {
      }
   }

}
