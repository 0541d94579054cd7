/*
 * Runs one placed attraction on the park map: its payout cycle, its nurture and collect tap icons,
 * its sprites and map tiles, drag-to-move, and the server requests for buying, building,
 * upgrading, moving and selling. setup (new purchase) or loadState (saved object) picks the Ride
 * config, derives cycleTime and prepares the scrolling decor materials, and redrawFootprint then
 * claims the map tiles. Each frame update scrolls the decor, then does one of three things: slides
 * a displaced partner in state 22, handles move mode in states 20 and 21, or otherwise calls
 * updateTimers. updateTimers counts countdown down and raises state 17 or 18, whose icon (effect)
 * ends in completeNurture or collect, and both return to state 4. The static movingBuilding and
 * highlightMaterial hold the building currently in move mode and its tint, set in beginMoveMode
 * and cleared in endMoveMode.
 */
package dk.torlatro.skeleton.quest.building;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.audio.AudioManager;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.MaterialNode;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.timing.FrameClock;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.attractions.Carousel;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.attractions.Ride;
import dk.torlatro.skeleton.attractions.Stall;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.PathTile;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.NurtureBatch;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.dailybonus.StatueController;
import dk.torlatro.skeleton.gameplay.Record;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.BuildCompleteRequest;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.server.SellJob;
import dk.torlatro.skeleton.server.StartBuildJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.server.UpgradeCompleteRequest;
import dk.torlatro.skeleton.server.UpgradeWorldInstanceAction;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.Button2;

/**
 * Shares its simple name with the superclass it extends, so a bare Building in this file,
 * including the casts of slot owners, means this subclass. Most methods cast the inherited config
 * to Ride, so config must have been set from a Ride by setup or loadState before they run.
 */
public class Building extends dk.torlatro.skeleton.movement.Building
{
    /**
     * Set by beginMoveMode and reset to null by endMoveMode; it is static, so it holds at most one
     * building at a time.
     */
    public static Building        movingBuilding     = null;
    /**
     * Tint node that beginMoveMode inserts above the model, that update pulses while in states 20
     * and 21, and that endMoveMode disposes.
     */
    private static MaterialNode   highlightMaterial  = null;
    /**
     * The floating tap icon: the nurture or collect icon in states 17 and 18, or the move
     * confirmation icon in state 20. Null when none is shown; its tick() result steers
     * updateTimers and update.
     */
    protected Button2             effect;
    protected Actor               baseSprite;
    protected Actor               topSprite;
    /**
     * Set from rt.getType() in setup; loadState sets it to 1, 2 or 4 from acceptsType instead. It
     * is also the list that variant2 indexes.
     */
    public int                    category           = -1;

    /**
     * Position of the config inside PartManager's item list for category, recomputed in setup and
     * loadState.
     */
    public int                    variant2           = -1;
    /**
     * Base credits for one collect at the current variant; getCollectAmount scales it by the level
     * multiplier.
     */
    public int                    credits            = 0;

    /**
     * Per-collect xp for the current variant, copied from parkRankPerCollect.
     */
    public int                    xp                 = 0;

    /**
     * Per-collect tickets for the current variant, copied from ticketsPerCollect.
     */
    public int                    paidCredits        = 0;
    /**
     * Starts at rt.frame and grows by lastFrame on each completed upgrade.
     */
    public int                    progress           = 0;
    /**
     * Nurtures done since the last collect. While it is below the Ride's counter the next icon is
     * a nurture (17), and once it reaches counter the next icon is a collect (18).
     */
    public int                    nurtureCount       = 0;
    /**
     * Milliseconds between two icons, computed in setup and loadState.
     */
    public int                    cycleTime          = 0;
    /**
     * Milliseconds left until the next icon; loadState restores it from the saved nurtureTime in
     * seconds.
     */
    public int                    countdown          = 0;
    /**
     * Milliseconds an icon waits before an active handyman of the matching type acts on it by
     * itself; reset to 3000 when an icon appears and after each payout.
     */
    private int                   graceTimer         = 3000;
    /**
     * AudioManager handles from playSound and playAmbientSound; -1 means nothing is playing.
     */
    public int                    ambientSoundId     = -1;
    public int                    idleSoundId        = -1;
    /**
     * Elapsed milliseconds and step index for the timed sequence of state 19, both reset by
     * applyState on entering it.
     */
    protected int                 stateTimer         = 0;
    protected int                 stateStep          = 0;
    /**
     * Grab point minus model position at the moment a drag starts, so the model keeps its place
     * under the finger instead of jumping to it.
     */
    private Vector3               offset             = new Vector3();
    /**
     * Start and end points of a slide; update lerps between them as moveProgress goes from 0 to 1
     * over 500 ms.
     */
    private Vector3               targetPos          = new Vector3();
    private Vector3               startPos           = new Vector3();
    private float                 moveProgress       = 0f;
    private boolean               moving             = false;
    /**
     * Building already in the chosen target slot that will swap places with this one; set in
     * applyState when a drag is dropped on an occupied slot.
     */
    private Building              partner            = null;
    /**
     * State to return to after move mode or a partner slide; -1 means none, and endMoveMode then
     * uses state 4.
     */
    private int                   savedState         = -1;
    /**
     * Stage id of the slot picked when a drag is dropped; the b == 3 branch of update moves the
     * building there.
     */
    private int                   targetSlot         = -1;
    /**
     * One material per decor UV animation of the Ride (speedX length); an entry stays null when
     * the model has no child for it.
     */
    private MaterialNode[]        decorSprites       = null;
    /**
     * True when the reward of the current icon is paid as particles after a tap or trigger; false
     * lets a handyman session pay it directly. Every payout resets it to false.
     */
    private boolean               bonusCollected     = false;

    /**
     * Returns the same constant 32 that getType returns and that acceptsType always accepts.
     */
    public static int isUpgrading()
    {
        return 32;
    }

    /**
     * Walks the children of node depth first. Each child whose type id matches DataReader's id for
     * "FFTransformNode" gets a fresh MaterialNode with UV offset 0,0, and every other child is
     * searched in turn, so matching nodes are not descended into.
     */
    public static void resetUvOffsets( ParentNode node )
    {
        int count = node.getChildCount();
        for( int i = 0; i < count; i++ )
        {
            ParentNode n = node.getChildAt( i );
            if( n.getTypeId() == DataReader.idOf( "FFTransformNode" ) )
            {
                MaterialNode mat = new MaterialNode( null );
                mat.setParent( n );
                mat.setOffset( 0, 0 );
            }
            else
            {
                resetUvOffsets( n );
            }
        }
    }

    /**
     * Tile offset, inside the footprint, of the cell used as the building's map position; taken
     * from the Ride's model vector.
     */
    private Vector2 getBaseFootprint()
    {
        return ( (Ride) config ).model;
    }

    /**
     * Claims every tile of the footprint for this building, rebuilds both sprites for the current
     * variant and connects the path at the entrance tile. Example: a 2x3 footprint at tile 10,4
     * places tiles 10..11 by 4..6, six placeSlot calls. queuePos and config must be set first,
     * because the sprites look up the slot and the size comes from config.
     */
    private void redrawFootprint()
    {
        Vector2 actualSize = getBounds();
        for( int ax = 0; ax < actualSize.x; ax++ )
        {
            for( int ay = 0; ay < actualSize.y; ay++ )
            {
                GameMap.placeSlot( tileX + ax, tileY + ay, this );
            }
        }
        updateBaseSprite( variant );
        updateTopSprite();
        GameMap.connectPathAt( (int) getPosition().x, (int) getPosition().y );
    }

    /**
     * A running construction takes priority, then the tap icon, and only then the superclass
     * value.
     */
    @Override public final int getProgress()
    {
        if( construction != null )
        {
            return construction.getVisualId();
        }
        if( effect != null )
        {
            return effect.getIconId();
        }
        return super.getProgress();
    }

    /**
     * Builds the status record while a payout cycle is counting: columnCount is whole seconds
     * left, and label and rowCount say what comes next. rowCount is 0 for a nurture, and for a
     * collect it is 2 when acceptsType(14) holds and 1 otherwise. Any other time the superclass
     * record is used. Example: countdown 12500 with nurtureCount below counter gives columnCount
     * 12 and rowCount 0.
     */
    @Override public final Record createPendingJob()
    {
        Record entry = null;
        Ride info = (Ride) config;
        // countdown == cycleTime means a cycle was just restarted and nothing has counted yet, so
        // that moment falls back to the superclass, as do finished buildings and a countdown of
        // zero.
        if( !finished && countdown > 0 && countdown != cycleTime )
        {
            entry = new Record();
            // Integer division truncates, so 999 ms shows as 0; Math.max keeps a negative
            // countdown from showing below 0.
            entry.columnCount = Math.max( 0, countdown / 1000 );
            if( nurtureCount >= info.counter )
            {
                if( acceptsType( 14 ) )
                {
                    entry.label = GameUtils.replaceFirstPlaceholder( StringTable.lookup( 131074 ), StringTable.lookup( info.nameId ) );
                    entry.rowCount = 2;
                }
                else
                {
                    entry.label = GameUtils.replaceFirstPlaceholder( StringTable.lookup( 131073 ), StringTable.lookup( info.nameId ) );
                    entry.rowCount = 1;
                }
            }
            else
            {
                entry.label = GameUtils.replaceFirstPlaceholder( StringTable.lookup( 131072 ), StringTable.lookup( info.nameId ) );
                entry.rowCount = 0;
            }
        }
        else
        {
            entry = super.createPendingJob();
        }
        return entry;
    }

    /**
     * With countdown at 0, the next updateTimers on a completed, idle building raises an icon at
     * once.
     */
    public final void resetCountdown()
    {
        countdown = 0;
    }

    /**
     * Called from update outside states 20 to 22 when not in a new game. Returns the icon's tick
     * result, or 0x00FFFFFF when there is no icon or a new game is running.
     */
    public int updateTimers()
    {
        // Only a completed building with nothing left to build, not already showing an icon,
        // counts down.
        if( isCompleted() && remainingMs == 0 && state != 17 && state != 18 )
        {
            // A finished building keeps its countdown frozen but is still checked below, so a
            // countdown already at zero still raises an icon.
            if( !finished )
            {
                // Scaled by game speed; example: a 16 ms frame at speed 2 removes 32 ms.
                countdown = (int) ( countdown - Main.lastFrameDelta * GameConfig.speed );
            }
            if( countdown <= 0 )
            {
                // The next cycle starts now; completeNurture and collect set it to cycleTime again
                // when the icon is used.
                countdown = cycleTime;
                Ride info = (Ride) config;
                // Example with counter 2: the first two icons are nurtures (17), and once
                // nurtureCount reaches 2 the next is a collect (18).
                if( nurtureCount < info.counter )
                {
                    setPendingState( 17 );
                }
                else
                {
                    setPendingState( 18 );
                }
            }
        }
        // Default result when there is no icon to tick; it matches neither 0 nor 1, so no case
        // below treats it as a tap.
        int b = 0x00FFFFFF;
        if( effect != null && !StateInGame.newGame )
        {
            b = effect.tick();
            // stopEffect only starts the fade, and the icon is disposed here once the fade is
            // done.
            if( effect.isFadedOut() )
            {
                effect.dispose();
                effect = null;
            }
        }
        switch( state )
        {
            default:
                break;
            case 18:
                {
                    // In state 18 the grace timer runs only while a handyman session of type 0 is
                    // active.
                    if( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 0 )
                    {
                        graceTimer = (int) ( graceTimer - Main.lastFrameDelta * GameConfig.speed );
                    }
                    // A tap result of 1 on the collect icon marks the reward for particle payout.
                    if( b == 1 )
                    {
                        bonusCollected = true;
                    }
                    // Collects on a tap, or when a type 0 handyman's grace time has run out.
                    if( b == 1 || ( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 0 && graceTimer <= 0 ) )
                    {
                        // Pays out only while StatueController is active or the current screen
                        // state is 1, 20 or 3; otherwise the icon keeps waiting.
                        if( StatueController.active || StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20 || StateInGame.getCurrentState() == 3 )
                        {
                            // This check can only fail when StatueController.active let a screen
                            // state other than 1, 20 or 3 through.
                            if( StateInGame.getCurrentState() != 16 )
                            {
                                collect( false );
                            }
                        }
                    }
                }
                break;
            case 19:
                {
                    // Timed sequence: 1000 ms after entry, particles spawn at the base sprite;
                    // more than 50 ms later, the base sprite is rebuilt for the current variant;
                    // when the same timer exceeds 3000 ms, the state goes to 4. The timer is only
                    // zeroed at the first step, so the last wait is about 3000 ms after the
                    // particles.
                    stateTimer += (int) Main.effectiveDelta;
                    if( stateStep == 0 && stateTimer > 1000 )
                    {
                        stateStep++;
                        stateTimer = 0;
                        // World position of the base sprite: its offset plus the model position,
                        // raised 16 units on screen because y grows upward.
                        Vector3 pivot = new Vector3( baseSprite.getPosition() );
                        pivot.add( model.getPosition() );
                        pivot.y -= 16;
                        pivot.z += 0;
                        Guest info = config;
                        ParticleManager.spawn( pivot, 0, 4, 0, 15, 25, true );
                    }
                    else if( stateStep == 1 && stateTimer > 50 )
                    {
                        updateBaseSprite( variant );
                        stateStep++;
                    }
                    else if( stateStep == 2 && stateTimer > 3000 )
                    {
                        setPendingState( 4 );
                    }
                }
                break;
            case 17:
                {
                    // Mirrors case 18 for the nurture icon: the grace timer runs for a handyman of
                    // type 2, and a tap result of 0 counts.
                    if( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 2 )
                    {
                        graceTimer = (int) ( graceTimer - Main.lastFrameDelta * GameConfig.speed );
                    }
                    if( b == 0 )
                    {
                        bonusCollected = true;
                    }
                    if( b == 0 || ( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 2 && graceTimer <= 0 ) )
                    {
                        if( StatueController.active || StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20 || StateInGame.getCurrentState() == 3 )
                        {
                            if( StateInGame.getCurrentState() != 16 )
                            {
                                completeNurture();
                            }
                        }
                    }
                }
                break;
        }
        return b;
    }

    /**
     * Charges nurtureCost and returns true only when the nurture was applied. When the cash
     * falls short, it shows the shortfall and releases the effect instead. Example: cost 50 with
     * 30 saved gives a shortfall of 30 - 50 = -20, shown as 20.
     */
    public final boolean completeNurture()
    {
        // Returns false without changing state when the cash falls short, so the icon stays up and
        // can be tapped again.
        boolean nurtured = false;
        // A nurtureCost of 0 or less skips the cash check altogether.
        if( GameConfig.nurtureCost > 0 && LevelManager.getCash( true ) < GameConfig.nurtureCost )
        {
            DialogManager.createNoticeDialog2( GameUtils.replaceFirstPlaceholder( StringTable.lookup( 1703942 ), "$" + GameConfig.nurtureCost ),
                    StringTable.lookup( 1703940 ), new IntBox( GameConfig.nurtureCost - LevelManager.getCash( true ) ), 0, true, 86 );
            // Releases the held icon; effect must be non-null here, as it is while the state 17
            // icon is up.
            effect.setHeld( false );
        }
        else
        {
            // A handyman that acted without a tap is credited with one collected nurture.
            if( HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() && !bonusCollected )
            {
                HandymanManager.getActiveHandyman().addCollected( 1 );
            }
            // The cost is taken before the counters change, so nurtureCount only counts paid
            // nurtures.
            LevelManager.addCashDefault( -GameConfig.nurtureCost, false );
            nurtureCount++;
            // Restarts the wait for the next icon from the full cycleTime.
            countdown = cycleTime;
            Guest info = config;
            stopEffect();
            // Saves quest progress before the state change is requested.
            QuestManager.saveAll();
            setPendingState( 4 );
            // Logs the nurture with the level multiplier plus one, the same way collect does.
            NurtureBatch.addNurture( getId(), LevelManager.multiplier + 1, StringTable.lookup( config.nameId ) );
            Vector3 pivot = model.getPosition();
            // When a type 2 handyman acted without a tap, the reward goes straight into
            // LevelManager. Otherwise it is spawned as particles, at most maxParticles of them,
            // carrying the full amount. Example: nurtureXp 12 with maxParticles 5 gives 5
            // particles worth 12 in total.
            if( GameConfig.nurtureXp > 0 )
            {
                if( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 2 && !bonusCollected )
                {
                    LevelManager.addXpDefault( GameConfig.nurtureXp );
                }
                else
                {
                    ParticleManager.spawn( pivot, Math.min( GameConfig.nurtureXp, GameConfig.maxParticles ), 1, GameConfig.nurtureXp );
                }
                PMiPSP.EventXPGained( GameConfig.nurtureXp, "Nurtured " + StringTable.lookup( config.nameId ), LevelManager.getLevel() );
            }
            if( GameConfig.nurtureCredits > 0 )
            {
                if( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 2 && !bonusCollected )
                {
                    LevelManager.addCashDefault( GameConfig.nurtureCredits, false );
                }
                else
                {
                    ParticleManager.spawn( pivot, Math.min( GameConfig.nurtureCredits, GameConfig.maxParticles ), 2, GameConfig.nurtureCredits );
                }
                PMiPSP.EventEarnedFreeCredits( GameConfig.nurtureCredits, "Nurtured " + StringTable.lookup( config.nameId ) );
            }
            // Readies the grace timer and the tap flag for the next icon.
            graceTimer = 3000;
            bonusCollected = false;
            nurtured = true;
        }
        return nurtured;
    }

    /**
     * Map cell of the entrance: the top-left tile plus the Ride's model offset. Example: tile 10,4
     * with offset 1,2 gives 11,6. Path connection and canPlace use this cell.
     */
    public final Vector2 getPosition()
    {
        return new Vector2( tileX + getBaseFootprint().x, tileY + getBaseFootprint().y );
    }

    /**
     * Group id is the Ride's stage; canPlace matches it against neighbor bits.
     */
    public final int getGroupId()
    {
        Ride def = (Ride) config;
        return def.stage;
    }

    /**
     * Rebuilds the top sprite for the slot at queuePos, which must resolve to a slot. The slot's
     * animation length picks the tile set table: cases 1 to 9 and 11, with any other value, 0 and
     * 10 included, using tileSet03. The slot's X size picks the entry in it: 1 for 6, 2 for 16,
     * else 0.
     */
    public final void updateTopSprite()
    {
        int selector = 0;
        Obstacle rt = GameMap.findRideSlotById( queuePos );
        switch( rt.getSizeX() )
        {
            case 6:
                selector = 1;
                break;
            case 16:
                selector = 2;
                break;
        }
        int animId;
        switch( rt.getAnimLength() )
        {
            default:
                animId = GameMap.tileSet03[selector];
                break;
            case 1:
                animId = GameMap.tileSet11[selector];
                break;
            case 2:
                animId = GameMap.tileSet15[selector];
                break;
            case 3:
                animId = GameMap.tileSet19[selector];
                break;
            case 4:
                animId = GameMap.tileSet23[selector];
                break;
            case 5:
                animId = GameMap.tileSet07[selector];
                break;
            case 6:
                animId = GameMap.tileSet27[selector];
                break;
            case 7:
                animId = GameMap.tileSet31[selector];
                break;
            case 8:
                animId = GameMap.tileSet35[selector];
                break;
            case 9:
                animId = GameMap.tileSet39[selector];
                break;
            case 11:
                animId = GameMap.tileSet43[selector];
                break;
        }
        // Detaches and disposes any old sprite first so each rebuild replaces it rather than
        // stacking a second one.
        if( topSprite != null )
        {
            topSprite.detach();
            topSprite.dispose();
        }
        // It is placed at model.getPosition() rather than linked, as the base sprite is; endMoveMode
        // and redrawFootprint rebuild it after a move.
        topSprite = new Actor();
        topSprite.play( animId );
        topSprite.setPositionVec( model.getPosition() );
    }

    /**
     * Spends skipCost tickets to jump straight to the collect icon (18) and tells the server the
     * nurture is finished. Buildings that are not completed get an error dialog instead. Example:
     * skipCost 5 with 3 tickets shows a shortfall of 2 and charges nothing.
     */
    public final void skipProfiteering()
    {
        if( !isCompleted() )
        {
            DialogManager.showGameplayError( StringTable.lookup( 786439 ), StringTable.lookup( 786502 ), null, -1, 0, false );
        }
        else
        {
            if( LevelManager.getTickets( true ) < config.skipCost )
            {
                DialogManager.createNoticeDialog( StringTable.lookup( 786487 ), StringTable.lookup( 786434 ), new IntBox( config.skipCost - LevelManager.getTickets( true ) ), 0, true, 86 );
            }
            else
            {
                SoundPlayer.play( 127 );
                // State, ticket charge, analytics and the server call all happen only in this
                // branch with enough tickets.
                setPendingState( 18 );
                LevelManager.addTicketsDefault( -config.skipCost );
                PMiPSP.EventSpentPaidCredits( config.skipCost, "Skipped Profiteering", LevelManager.getLevel() );
                ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                soap.finishNurture( getId(), "" );
            }
        }
    }

    /**
     * Shows the nurture icon at the building's screen position, using a different icon while a
     * type 2 handyman session is active and the feature is on. It also starts the script bound to
     * this building.
     */
    public final void createNurtureEffect()
    {
        ScriptManager.start( -987702603, getId() );
        if( HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 2 )
        {
            effect = new Button2( false, null, 703, 215, 215, 215, 0, 0 );
        }
        else
        {
            effect = new Button2( false, null, 219, 215, 215, 215, 0, 0 );
        }
        effect.setPosition( getScreenPosition() );
        effect.setSlot( 1, 0, 83 );
        // The grace reset checks only for an active type 2 session, not isFeatureActive, unlike
        // the icon choice above.
        if( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 2 )
        {
            graceTimer = 3000;
        }
    }

    /**
     * Collect-icon twin of createNurtureEffect: type 0 handyman instead of type 2, and slot index
     * 1 instead of 0.
     */
    public void createNurtureEffectTwo()
    {
        ScriptManager.start( 887561557, getId() );
        if( HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 0 )
        {
            effect = new Button2( false, null, 702, 215, 215, 215, 0, 0 );
        }
        else
        {
            effect = new Button2( false, null, 217, 215, 215, 215, 0, 0 );
        }
        effect.setPosition( getScreenPosition() );
        effect.setSlot( 1, 1, 83 );
        if( HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 0 )
        {
            graceTimer = 3000;
        }
    }

    /**
     * True while the nurture (17) or collect (18) icon waits for a tap.
     */
    public final boolean isReady()
    {
        return state == 17 || state == 18;
    }

    /**
     * Acts as a tap on the waiting icon, so the reward is paid through particles.
     */
    public final void trigger()
    {
        // In any state other than 17 or 18 only the flag changes, and it stays set until the next
        // nurture or collect clears it.
        bonusCollected = true;
        if( state == 17 )
        {
            completeNurture();
        }
        else if( state == 18 )
        {
            collect( true );
        }
    }

    /**
     * Fades out only; updateTimers or update disposes the icon once isFadedOut reports true.
     */
    public final void stopEffect()
    {
        if( effect != null )
        {
            effect.startFadeOut();
        }
    }

    /**
     * Extra credits the next upgrade would give: next variant's earnings minus current. Example:
     * earnings 10, 15, 25, 40 at variant 1 gives 25 - 15 = 10. At variant 3, the top level, it
     * returns 0, so the arrays need at least four entries.
     */
    public final int getNextCredits()
    {
        Ride type = (Ride) config;
        return variant < 3 ? type.earningsPerCollect[variant + 1] - type.earningsPerCollect[variant] : 0;
    }

    /**
     * Same difference as getNextCredits, taken from parkRankPerCollect.
     */
    public final int getNextXp()
    {
        Ride type = (Ride) config;
        return variant < 3 ? type.parkRankPerCollect[variant + 1] - type.parkRankPerCollect[variant] : 0;
    }

    /**
     * Same difference as getNextCredits, taken from ticketsPerCollect.
     */
    public final int getNextPaidCredits()
    {
        Ride type = (Ride) config;
        return variant < 3 ? type.ticketsPerCollect[variant + 1] - type.ticketsPerCollect[variant] : 0;
    }

    /**
     * Starts the icon animation only while an icon exists; without one it does nothing.
     */
    public final void playEffect()
    {
        if( effect != null )
        {
            effect.startAnimation( ArrowIndicator.SIDE_LEFT );
        }
    }

    /**
     * Restarts the running construction, if any.
     */
    public final void finishFx()
    {
        if( construction != null )
        {
            construction.restart();
        }
    }

    /**
     * Plays one random idle sound at the model's position, only when the Ride has idle sounds and
     * the model is within SoundPlayer range.
     */
    public final void playAmbientSound()
    {
        Ride info = (Ride) config;
        if( info.idleSounds.length > 0 && SoundPlayer.isInRange( model.getPosition() ) )
        {
            // Returns early while the previous idle sound's AudioManager state is 0, 3 or 4, so at
            // most one idle sound from this handle plays at a time.
            if( idleSoundId != -1 )
            {
                int st = AudioManager.getState( idleSoundId );
                if( st == 4 || st == 3 || st == 0 )
                {
                    return;
                }
            }
            // Picks an index between 0 and length - 1; an entry of -1 means that pick plays
            // nothing this time.
            int idx = GameUtils.randomInt( 0, info.idleSounds.length - 1 );
            if( info.idleSounds[idx] != -1 )
            {
                model.getPosition();
                idleSoundId = SoundPlayer.playAt( false, info.idleSounds[idx], model.getPosition() );
            }
        }
    }

    /**
     * Enters move mode: marks this building as the moving one, tints its whole model through a
     * material above model.transform and requests state 20.
     */
    public final void beginMoveMode()
    {
        onSelectionChanged( true );
        movingBuilding = this;
        highlightMaterial = new MaterialNode( null );
        highlightMaterial.insertAbove( model.transform );
        highlightMaterial.setColorIndex( 0xFFFFFF00 );
        // The current state is saved before requesting 20, so endMoveMode can return to it.
        savedState = getState();
        setPendingState( 20 );
    }

    /**
     * Disposes both sprites, frees the path at the entrance, disposes the model and stops the idle
     * sound before the superclass unlinks. getPosition only needs config, so the path can be freed
     * even though the model goes right after.
     */
    @Override public void unlink()
    {
        if( topSprite != null )
        {
            topSprite.detach();
            topSprite.dispose();
            topSprite = null;
        }
        if( baseSprite != null )
        {
            baseSprite.detach();
            baseSprite.dispose();
            baseSprite = null;
        }
        GameMap.disconnectPathAt( (int) getPosition().x, (int) getPosition().y );
        if( model != null )
        {
            model.detach();
            model.dispose();
            model = null;
        }
        if( idleSoundId != -1 )
        {
            AudioManager.stop( idleSoundId );
            idleSoundId = -1;
        }
        super.unlink();
    }

    /**
     * Initialises a building for rt with size, variant v and id uid. Payout fields, category and
     * state are only set for a new placement; when saveLoading is true they keep whatever values
     * they already hold.
     */
    public void setup( Ride rt, int v, int uid, boolean saveLoading )
    {
        super.initBuilding( rt.sizeX, rt.sizeY, v, uid, rt.typeId, false );
        config = rt;
        effect = null;
        // Integer arithmetic splits rt.count seconds into counter nurture icons plus one collect
        // icon. Example: count 30, counter 2 gives 30000 / 3 = 10000 ms per icon.
        cycleTime = rt.count * 1000 / ( rt.counter + 1 );
        if( !saveLoading )
        {
            category = rt.getType();
            variant2 = PartManager.indexOfItem( category, rt );
            credits = rt.earningsPerCollect[0];
            xp = rt.parkRankPerCollect[0];
            paidCredits = rt.ticketsPerCollect[0];
            progress = rt.frame;
            state = 0;
        }
        /*
         * resolve optional decor animations
         */
        if( rt.speedX != null && rt.speedX.length != 0 )
        {
            decorSprites = new MaterialNode[rt.speedX.length];
            for( int i = 0; i < rt.speedX.length; i++ )
            {
                // Decor entry i belongs to the child with Actor.uvAnimIds[i] and scrolls at
                // speedX[i] and speedY[i] in update.
                ParentNode chld = model.transform.findChild( Actor.uvAnimIds[i] );
                if( chld != null )
                {
                    decorSprites[i] = new MaterialNode( null );
                    decorSprites[i].setParent( chld );
                    decorSprites[i].setOffset( 0, 0 );
                    resetUvOffsets( chld );
                }
            }
        }
    }

    public void onStateChanged( Stall owner, int newState )
    {
    }

    /**
     * Rebuilds a saved building: category from its type, config from the saved part id, attachment
     * to its ride slot, a new model centred on that slot, nurture progress and countdown, and
     * decor materials. super.loadState and redrawFootprint run last because they need queuePos,
     * config and the model in place.
     */
    @Override public void loadState( GameObjectState obj )
    {
        if( acceptsType( dk.torlatro.skeleton.building.Ride.typeId() ) )
        {
            category = 1;
        }
        else if( acceptsType( dk.torlatro.skeleton.building.Shop.getBaseFootprint() ) )
        {
            category = 2;
        }
        else
        {
            category = 4;
        }
        Ride rt = (Ride) PartManager.findPart( obj.entityId );
        config = rt;
        // queuePos must name an existing ride slot, since the slot is used at once without a null
        // check.
        queuePos = obj.slotId;
        Obstacle stage = GameMap.findRideSlotById( queuePos );
        stage.attach( this );
        model = new Actor();
        model.play( config.typeId );
        Vector2 cp = stage.getCenterCell();
        if( cp != null )
        {
            tileX = (int) cp.x;
            tileY = (int) cp.y;
            Vector2 ths = getBounds();
            // The top-left tile is the slot's centre cell minus half the footprint. Example:
            // centre 20,14 with size 3x2 gives 19,13.
            setTilePosition( (int) cp.x - ( (int) ths.x >> 1 ), (int) cp.y - ( (int) ths.y >> 1 ) );
            // World coordinates are 32 units per tile with y negated; the model sits at the middle
            // of the footprint. Example: tileX 19, width 3 gives 19 * 32 + 48 = 656.
            float px = tileX * 32 + ( ( (int) ( ths.x ) * 32 ) >> 1 );
            float py = 0 - ( tileY * 32 + ( ( (int) ( ths.y ) * 32 ) >> 1 ) );
            float pz = 0.1f;
            setPosition( px, py, pz );
        }
        // For saved objectState 1 or 2 the model is left unattached to the renderer.
        if( obj.objectState != 1 && obj.objectState != 2 )
        {
            model.attachTo( StateInGame.renderer );
        }
        nurtureCount = obj.nurtureClicks;
        cycleTime = rt.count * 1000 / ( rt.counter + 1 );
        // The cast truncates the saved seconds before scaling. Example: 12.7 becomes 12000 ms, and
        // negative values become 0.
        countdown = Math.max( 0, (int) obj.nurtureTime * 1000 );
        if( rt.speedX != null && rt.speedX.length != 0 )
        {
            decorSprites = new MaterialNode[rt.speedX.length];
            for( int i = 0; i < rt.speedX.length; i++ )
            {
                ParentNode chld = model.transform.findChild( Actor.uvAnimIds[i] );
                if( chld != null )
                {
                    decorSprites[i] = new MaterialNode( null );
                    decorSprites[i].setParent( chld );
                    decorSprites[i].setOffset( 0, 0 );
                    resetUvOffsets( chld );
                }
            }
        }
        variant2 = PartManager.indexOfItem( category, rt );
        super.loadState( obj );
        redrawFootprint();
    }

    /**
     * Type 32, the value getType returns, is always accepted, and everything else is left to the
     * superclass.
     */
    @Override public boolean acceptsType( int typeId )
    {
        if( typeId == 32 )
        {
            return true;
        }
        return super.acceptsType( typeId );
    }

    /**
     * Accepts only an endpoint path tile lying on this building's entrance cell whose neighbor
     * bits equal the group id. It then hands the bits, shifted by the config's shift, to the tile.
     * Example: bits 3, shift 4 passes 48.
     */
    @Override public final boolean canPlace( int index, int cx, int cy, int mode, PathTile pt )
    {
        if( pt.isEndpoint() && cx == (int) getPosition().x && cy == (int) getPosition().y )
        {
            if( GameMap.neighborBits[index] == getGroupId() )
            {
                int bits = GameMap.neighborBits[index];
                pt.onTimeStep( bits << config.getShift() );
                return true;
            }
        }
        return false;
    }

    /**
     * Collect-only part of createPendingJob: while counting toward a collect it returns the
     * collect label with rowCount 1, always using that label. While counting toward a nurture it
     * returns null, and outside a counting cycle it returns the superclass record.
     */
    public final Record getSecondaryPayout()
    {
        Ride info = (Ride) config;
        Record entry = null;
        if( !finished && countdown > 0 && countdown != cycleTime )
        {
            entry = new Record();
            entry.columnCount = Math.max( 0, countdown / 1000 );
            if( nurtureCount >= info.counter )
            {
                entry.label = GameUtils.replaceFirstPlaceholder( StringTable.lookup( 131073 ), StringTable.lookup( info.nameId ) );
                entry.rowCount = 1;
            }
            else
            {
                entry = null;
            }
        }
        else
        {
            entry = super.createPendingJob();
        }
        return entry;
    }

    /**
     * Nurture-only counterpart of getSecondaryPayout: null while a collect is next, the nurture
     * label with rowCount 0 while a nurture is next, else the superclass record.
     */
    public final Record getPrimaryPayout()
    {
        Ride info = (Ride) config;
        Record entry = null;
        if( !finished && countdown > 0 && countdown != cycleTime )
        {
            entry = new Record();
            entry.columnCount = Math.max( 0, countdown / 1000 );
            if( nurtureCount >= info.counter )
            {
                entry = null;
            }
            else
            {
                entry.label = GameUtils.replaceFirstPlaceholder( StringTable.lookup( 131072 ), StringTable.lookup( info.nameId ) );
                entry.rowCount = 0;
            }
        }
        else
        {
            entry = super.createPendingJob();
        }
        return entry;
    }

    @Override public int getType()
    {
        return 32;
    }

    /**
     * Pays out one collect, restarts the cycle with nurtureCount 0 and requests state 4. The
     * reward goes either directly to a type 0 handyman session or as particles, depending on
     * bonusCollected.
     */
    public void collect( boolean tap )
    {
        // Scaled amount, credits times one plus the level multiplier; see getCollectAmount.
        int collected = getCollectAmount( true );
        stopEffect();
        Ride info = (Ride) config;
        // While StatueController ignores events, the reward is forced onto the particle path
        // unless a type 0 handyman session is active.
        if( StatueController.ignoreEvents )
        {
            if( !HandymanManager.isSessionActive() || HandymanManager.getActiveHandyman().type != 0 )
            {
                bonusCollected = true;
            }
        }
        // An untapped collect during a type 0 handyman session adds credits, xp and tickets
        // straight into both the running totals and the balances.
        if( HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() && !bonusCollected )
        {
            if( HandymanManager.getActiveHandyman().type == 0 )
            {
                HandymanManager.getActiveHandyman().addCollected( collected );
                LevelManager.addXpTotal( info.parkRankPerCollect[variant] );
                LevelManager.addMoneyTotal( collected );
                LevelManager.addCashDefault( collected, false );
                LevelManager.addXpDefault( info.parkRankPerCollect[variant] );
                LevelManager.addTickets( info.ticketsPerCollect[variant], false );
            }
        }
        // Credits always spawn five particles. Xp and tickets spawn at most five, fewer when the
        // amount is smaller. Example: 3 tickets give 3 particles worth 1 each in total 3.
        if( bonusCollected )
        {
            Vector3 pivot = model.getPosition();
            ParticleManager.spawn( pivot, 5, 2, collected );
            ParticleManager.spawn( pivot, Math.min( 5, info.parkRankPerCollect[variant] ), 1, info.parkRankPerCollect[variant] );
            ParticleManager.spawn( pivot, Math.min( 5, info.ticketsPerCollect[variant] ), 3, info.ticketsPerCollect[variant] );
            PMiPSP.EventEarnedFreeCredits( collected, "Collect from " + StringTable.lookup( info.nameId ) );
            PMiPSP.EventXPGained( info.parkRankPerCollect[variant], "Collect from " + StringTable.lookup( info.nameId ), LevelManager.getLevel() );
            PMiPSP.EventEarnedPaidCredits( info.ticketsPerCollect[variant], "Collect from " + StringTable.lookup( info.nameId ) );
        }
        // Reset happens on either payout path, so the cycle restarts even if neither branch above
        // paid anything.
        nurtureCount = 0;
        countdown = cycleTime;
        QuestManager.tickAll();
        setPendingState( 4 );
        bonusCollected = false;
        graceTimer = 3000;
        NurtureBatch.addNurture( getId(), LevelManager.multiplier + 1, StringTable.lookup( info.nameId ) );
    }

    /**
     * Tears down the icon of the state being left, then sets up the new one. state is read before
     * super.applyState runs, so here, and in the 21 check below, it still holds the state being
     * left.
     */
    @Override public void applyState( int newState )
    {
        // Leaving 17 or 18 disposes the icon at once instead of fading it.
        switch( state )
        {
            case 17:
            case 18:
                if( effect != null )
                {
                    effect.dispose();
                    effect = null;
                }
                break;
            default:
                break;
        }
        switch( newState )
        {
            case 6:
                onSelectionChanged( true );
                break;
            case 22:
                onSelectionChanged( true );
                break;
            case 5:
                onSelectionChanged( false );
                break;
            case 17:
                createNurtureEffect();
                break;
            case 18:
                createNurtureEffectTwo();
                break;
            case 19:
                stateTimer = 0;
                stateStep = 0;
                // Same world point as the particles of state 19: model position plus base sprite
                // offset.
                Vector3 p = new Vector3( model.getPosition().x + baseSprite.getPosition().x, model.getPosition().y + baseSprite.getPosition().y, model.getPosition().z + baseSprite.getPosition().z );
                // Only an upgrade that lands on variant 1 starts the level intro; a zoom of
                // exactly 900 picks the first pair of arguments.
                if( variant == 1 )
                {
                    if( StateInGame.engine.zoom == 900 )
                    {
                        StateInGame.engine.beginLevelIntro( p, 427, 31, true );
                    }
                    else
                    {
                        StateInGame.engine.beginLevelIntro( p, 428, 32, true );
                    }
                }
                break;
            case 20:
            {
                /*
                 * when dropped after dragging, snap to the nearest free slot of matching size
                 */
                if( state == 21 )
                {
                    // Runs only when a drag (21) ends. It finds the nearest slot centre, by
                    // squared distance from the dropped model, among slots of matching width.
                    Vector3 c = model.getPosition();
                    Vector3 b = new Vector3();
                    float least = Float.MAX_VALUE;
                    int bestId = -1;
                    for( int i = 0; i < GameMap.rideSlots.length; i++ )
                    {
                        Obstacle slot = GameMap.rideSlots[i];
                        // Inactive slots are skipped unless they are the building's own current
                        // slot.
                        if( !slot.isActive() && slot.getStage() != queuePos )
                        {
                            continue;
                        }
                        Vector2 s = getBounds();
                        // Only the slot's X size is compared with the footprint width; the Y size
                        // is not checked.
                        if( slot.getSizeX() != (int) s.x )
                        {
                            continue;
                        }
                        b.set( slot.getCenterPoint() );
                        b.subtract( c );
                        float v = b.lengthSquared();
                        if( v < least )
                        {
                            least = v;
                            bestId = i;
                        }
                    }
                    // outside is true when the drop point has no theme territory or an unavailable
                    // one; such drops always snap to the best slot.
                    Territory core = GameMap.findThemeSlotAt( c );
                    boolean outside = core == null || !core.isAvailable();
                    if( bestId != -1 )
                    {
                        Obstacle rt = GameMap.rideSlots[bestId];
                        boolean conflict = false;
                        // A slot held by another building whose state is 1, 2, 3, 17, 18 or 19
                        // cannot be swapped with, and nothing moves.
                        if( rt.isOccupied() )
                        {
                            if( rt.getOwner() != this )
                            {
                                Building other = (Building) rt.getOwner();
                                if( other.state == 1 || other.state == 2 || other.state == 3 || other.state == 19 || other.state == 18 || other.state == 17 )
                                {
                                    conflict = true;
                                }
                            }
                        }
                        if( !conflict )
                        {
                            // targetSlot is recorded even when the distance test below fails and
                            // no slide starts.
                            targetSlot = rt.getStage();
                            // 262144 is 512 squared, so the slide starts only within 512 world
                            // units, or for the own slot, or when dropped outside.
                            if( least < 262144.0F || rt.getStage() == queuePos || outside )
                            {
                                Vector3 dest = rt.getCenterPoint();
                                startPos.set( model.getPosition() );
                                targetPos.set( dest );
                                StateInGame.engine.moveTo( dest.x, dest.y, dest.z, StateInGame.engine.zoom, false );
                                moveProgress = 0;
                                moving = true;
                                // When another building holds the target, it becomes the partner
                                // and slides toward this building's current footprint centre,
                                // computed with this building's size.
                                if( rt.isOccupied() )
                                {
                                    if( rt.getOwner() != this )
                                    {
                                        Building other = (Building) rt.getOwner();
                                        rt.getCenterPoint();
                                        other.startPos.set( other.model.getPosition() );
                                        Vector2 s = getBounds();
                                        other.targetPos.set( tileX * 32 + ( ( (int) ( s.x ) * 32 ) >> 1 ), 0 - ( tileY * 32 + ( ( (int) ( s.y ) * 32 ) >> 1 ) ), 0.1f );
                                        partner = other;
                                        // A partner already sliding in state 22 keeps its original
                                        // saved state instead of saving 22.
                                        if( partner.getState() != 22 )
                                        {
                                            partner.savedState = partner.getState();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Entering state 20 by any route stops the ambient sound.
                AudioManager.stop( ambientSoundId );
                break;
            }
            default:
                break;
        }
        super.applyState( newState );
    }

    public void onSelectionChanged( boolean focused )
    {
    }

    /**
     * Truncates after scaling. Example: credits 40 with multiplier 1 gives 80 scaled and 40
     * unscaled.
     */
    public final int getCollectAmount( boolean scaled )
    {
        float f = scaled ? 1 + LevelManager.multiplier : 1;
        return (int) ( f * credits );
    }

    /**
     * Pays for a new building with cash and tickets, or with a voucher instead of both. It then
     * claims the map tiles, detaches the model, requests state 1 and queues a StartBuild request
     * carrying the free flag.
     */
    @Override public void registerBuilding()
    {
        super.registerBuilding();
        Guest def = config;
        // Items with a voucher use it instead of charging either currency.
        boolean free = def.hasVoucher();
        if( !free )
        {
            // Each currency is charged and reported only when its price is above zero.
            if( def.getCashPrice() > 0 )
            {
                LevelManager.addCashDefault( -def.getCashPrice(), false );
                PMiPSP.EventSpentFreeCredits( def.getCashPrice(), "Bought " + StringTable.lookup( def.nameId ), LevelManager.getLevel() );
            }
            if( def.getTicketPrice() > 0 )
            {
                LevelManager.addTicketsDefault( -def.getTicketPrice() );
                PMiPSP.EventSpentPaidCredits( def.getTicketPrice(), "Bought " + StringTable.lookup( def.nameId ), LevelManager.getLevel() );
            }
        }
        else
        {
            def.useVoucher();
        }
        redrawFootprint();
        SoundPlayer.play( 87 );
        // The model is detached right after placement, while the sprites built by redrawFootprint
        // stay linked to it.
        model.detach();
        setPendingState( 1 );
        ThemeParkSoap soap = NetworkMessageManager.getAuthState();
        String sid = NetworkMessageManager.getSessionId();
        int buildId = getId();
        int slot = queuePos;
        int objType = getType();
        String themName = def.label;
        AsyncTask2 task = new AsyncTask2();
        StartBuildJob job = new StartBuildJob( soap, sid, buildId, slot, objType, themName, free, this );
        task.setJob( job );
        NetworkMessageManager.enqueue( "StartBuild", task, job );
    }

    /**
     * Speeds up the countdown as well as the superclass timers, clamped at 0. Example: 4000 ms
     * left and a 10000 ms speed-up gives 0, so the next updateTimers raises an icon.
     */
    @Override public final void speedUp( int ms )
    {
        super.speedUp( ms );
        if( !finished )
        {
            countdown = Math.max( 0, countdown - ms );
        }
    }

    /**
     * Returns null until config is set, so callers that read .x or .y need a config first.
     */
    @Override public final Vector2 getBounds()
    {
        return config != null ? new Vector2( config.sizeX, config.sizeY ) : null;
    }

    /**
     * With looping true, plays a random ambient sound at the model, only when in range, and keeps
     * its handle. With false, plays a one-shot, unpositioned sound without keeping a handle.
     */
    public final void playSound( boolean looping )
    {
        // Either mode returns early while the kept handle's AudioManager state is 0, 3 or 4.
        if( ambientSoundId != -1 )
        {
            int st = AudioManager.getState( ambientSoundId );
            if( st == 4 || st == 3 || st == 0 )
            {
                return;
            }
        }
        Ride info = (Ride) config;
        if( info.ambientSounds.length > 0 )
        {
            if( !looping || SoundPlayer.isInRange( model.getPosition() ) )
            {
                int idx = GameUtils.randomInt( 0, info.ambientSounds.length - 1 );
                if( info.ambientSounds[idx] != -1 )
                {
                    if( looping )
                    {
                        model.getPosition();
                        ambientSoundId = SoundPlayer.playAt( false, info.ambientSounds[idx], model.getPosition() );
                    }
                    else
                    {
                        SoundPlayer.play( info.ambientSounds[idx] );
                    }
                }
            }
        }
    }

    /**
     * Leaves move mode: snaps the model to the centre of the slot at queuePos, restores the saved
     * state, clears the static move references and rebuilds the sprites. A partner is ended too,
     * with fade false so the camera stays on this building.
     */
    public void endMoveMode( boolean fade )
    {
        model.transform.invalidate();
        Obstacle rt = GameMap.findRideSlotById( queuePos );
        Vector3 center = rt.getCenterPoint();
        setPosition( center.x, center.y, center.z );
        if( fade )
        {
            StateInGame.engine.moveTo( center.x, center.y, center.z, StateInGame.engine.zoom, false );
        }
        // A confirmation icon left from state 20 is disposed here, since applyState only clears
        // icons of 17 and 18.
        if( getState() == 20 && effect != null )
        {
            effect.dispose();
            effect = null;
        }
        // Without a saved state the building goes to 4, and the saved state is consumed so a later
        // move starts clean.
        if( savedState == -1 )
        {
            setPendingState( 4 );
        }
        else
        {
            setPendingState( savedState );
            savedState = -1;
        }
        movingBuilding = null;
        if( highlightMaterial != null )
        {
            highlightMaterial.dispose();
            highlightMaterial = null;
        }
        ScreenManager.switchView( 0, -1 );
        updateBaseSprite( variant );
        updateTopSprite();
        // Re-parents the model to the renderer only if it is attached somewhere, so a model
        // detached elsewhere stays detached.
        if( model.getParentNode() != null )
        {
            model.detach();
            model.attachTo( StateInGame.renderer );
        }
        moving = false;
        // The partner's own endMoveMode snaps it to its own queuePos, already swapped in update.
        if( partner != null )
        {
            partner.endMoveMode( false );
            partner = null;
        }
    }

    /**
     * Applies the payouts of the next variant, index variant + 1 read before super.completeUpgrade
     * runs. It starts the state 19 sequence and queues a CompleteUpgrade request.
     */
    @Override public void completeUpgrade()
    {
        Ride after = (Ride) config;
        progress += after.lastFrame;
        credits = after.earningsPerCollect[variant + 1];
        xp = after.parkRankPerCollect[variant + 1];
        paidCredits = after.ticketsPerCollect[variant + 1];
        setPendingState( 19 );
        ThemeParkSoap soap = NetworkMessageManager.getAuthState();
        String sid = NetworkMessageManager.getSessionId();
        int buildId = getId();
        AsyncTask2 task = new AsyncTask2();
        UpgradeCompleteRequest job = new UpgradeCompleteRequest( soap, sid, buildId );
        task.setJob( job );
        NetworkMessageManager.enqueue( "CompleteUpgrade", task, job );
        ScreenManager.computeScrollStep();
        super.completeUpgrade();
    }

    /**
     * Notifies the quest system by building kind, starts the first payout cycle and shows the
     * first reward as particles. It reports the three amounts and queues a CompleteBuild request
     * before the superclass finishes.
     */
    @Override public void completeBuild()
    {
        if( acceptsType( dk.torlatro.skeleton.building.Ride.typeId() ) )
        {
            QuestManager.notifyGroup( (Group) config );
        }
        else if( acceptsType( dk.torlatro.skeleton.building.Shop.getBaseFootprint() ) )
        {
            QuestManager.notifyCarousel( (Carousel) config );
        }
        /*
         * reset the counters and start counting down for next payout
         */
        countdown = cycleTime;
        // The first cycle starts with a full cycleTime and no nurtures, like a fresh collect.
        nurtureCount = 0;
        Ride ride = (Ride) config;
        // Uses unscaled credits, so the level multiplier does not apply to the build reward,
        // unlike collect.
        int creditGain = getCollectAmount( false );
        int xpGain = ride.parkRankPerCollect[variant];
        int tickets = ride.ticketsPerCollect[variant];
        Vector3 spawn = model.getPosition();
        ParticleManager.spawn( spawn, 5, 2, Math.abs( creditGain ) );
        ParticleManager.spawn( spawn, Math.min( 5, xpGain ), 1, xpGain );
        ParticleManager.spawn( spawn, Math.min( 5, tickets ), 3, tickets );
        PMiPSP.EventEarnedFreeCredits( creditGain, "Built " + StringTable.lookup( config.nameId ) );
        PMiPSP.EventXPGained( xpGain, "Built " + StringTable.lookup( config.nameId ), LevelManager.getLevel() );
        PMiPSP.EventEarnedPaidCredits( tickets, "Built " + StringTable.lookup( config.nameId ) );
        ThemeParkSoap soap = NetworkMessageManager.getAuthState();
        String sid = NetworkMessageManager.getSessionId();
        int buildId = getId();
        AsyncTask2 task = new AsyncTask2();
        BuildCompleteRequest job = new BuildCompleteRequest( soap, sid, buildId );
        task.setJob( job );
        NetworkMessageManager.enqueue( "CompleteBuild", task, job );
        super.completeBuild();
    }

    /**
     * The sell request is queued before the superclass runs.
     */
    @Override public void sell()
    {
        ThemeParkSoap soap = NetworkMessageManager.getAuthState();
        String sid = NetworkMessageManager.getSessionId();
        int buildId = getId();
        AsyncTask2 task = new AsyncTask2();
        SellJob job = new SellJob( soap, sid, buildId );
        task.setJob( job );
        NetworkMessageManager.enqueue( "SellAttraction", task, job );
        super.sell();
    }

    /**
     * Rebuilds the base sprite from the table picked by the slot's animation length, as
     * updateTopSprite does, indexed by v. Each table needs an entry for every variant 0 to 3.
     */
    public void updateBaseSprite( int v )
    {
        if( baseSprite != null )
        {
            baseSprite.detach();
            baseSprite.dispose();
        }
        int animId;
        Obstacle rd = GameMap.findRideSlotById( queuePos );
        switch( rd.getAnimLength() )
        {
            default:
                animId = GameMap.tileSet04[v];
                break;
            case 1:
                animId = GameMap.tileSet12[v];
                break;
            case 2:
                animId = GameMap.tileSet16[v];
                break;
            case 3:
                animId = GameMap.tileSet20[v];
                break;
            case 4:
                animId = GameMap.tileSet24[v];
                break;
            case 5:
                animId = GameMap.tileSet08[v];
                break;
            case 6:
                animId = GameMap.tileSet28[v];
                break;
            case 7:
                animId = GameMap.tileSet32[v];
                break;
            case 8:
                animId = GameMap.tileSet36[v];
                break;
            case 9:
                animId = GameMap.tileSet40[v];
                break;
            case 11:
                animId = GameMap.tileSet44[v];
                break;
        }
        baseSprite = new Actor();
        baseSprite.playAnim( animId, true );
        // Linked to the model, so it follows model moves; its position below is an offset from the
        // model centre.
        baseSprite.linkTo( model );
        Vector2 s = getBounds();
        // Offset of the entrance cell's centre from the footprint centre, y negated. Example:
        // model offset 1,2 in a 3x3 footprint gives x 32 - 48 + 16 = 0 and y -(64 - 48 + 16) =
        // -32.
        baseSprite.setPosition( (int) ( getBaseFootprint().x ) * 32 - ( s.x * 32 / 2f ) + 16, -( (int) ( getBaseFootprint().y ) * 32 - ( s.y * 32 / 2f ) + 16 ), 0.1f );
    }

    /**
     * Plays the state 19 sequence and logs the skip only when the superclass accepted the skip.
     */
    @Override public final boolean skipUpgrade()
    {
        if( super.skipUpgrade() )
        {
            setPendingState( 19 );
            GameLog.log( new LogEvent( 1L, "Skip upgrade" ) );
            return true;
        }
        return false;
    }

    /**
     * Per-frame update: after the superclass and the decor scroll it branches on state: 22 slides,
     * 20 and 21 run move mode, anything else runs updateTimers. Returns the superclass action, or
     * the updateTimers result in the last case.
     */
    @Override public int update()
    {
        int action = super.update();
        // Ride type 535 scrolls its decor only while its model's layer is active; other types
        // always scroll.
        if( decorSprites != null && ( config.typeId != 535 || ( model.getLayer() != null && model.getLayer().isActive() ) ) )
        {
            Ride info = (Ride) config;
            for( int i = 0; i < decorSprites.length; i++ )
            {
                // Offsets wrap into the range 0 to 1 by one step of 1, so each frame's step must
                // stay under 1. Example: x 0.05 with speed 0.2 and a 500 ms frame gives -0.05,
                // wrapped to 0.95.
                float nx = decorSprites[i].x - ( Main.clampedDelta / 1000f ) * info.speedX[i];
                float ny = decorSprites[i].y - ( Main.clampedDelta / 1000f ) * info.speedY[i];
                if( nx > 1 )
                {
                    nx -= 1;
                }
                if( ny > 1 )
                {
                    ny -= 1;
                }
                if( nx < 0 )
                {
                    nx += 1;
                }
                if( ny < 0 )
                {
                    ny += 1;
                }
                decorSprites[i].setOffset( nx, ny );
            }
        }
        // Partner slide: 500 ms from startPos to targetPos, then back to the saved state. Example:
        // 100 ms frames finish in 5 frames.
        if( state == 22 )
        {
            model.transform.invalidate();
            moveProgress += Main.effectiveDelta / 500f;
            moveProgress = Math.min( moveProgress, 1 );
            new Vector3( model.getPosition() );
            Vector3 c = Vector3.lerp( startPos, targetPos, moveProgress );
            // z is 10 while sliding and dragging, above the 0.1 used for placed buildings.
            setPosition( c.x, c.y, 10 );
            if( moveProgress >= 1 )
            {
                moving = false;
                moveProgress = 0;
                setPendingState( savedState );
                savedState = -1;
            }
        }
        else if( state != 20 && state != 21 )
        {
            if( !StateInGame.newGame )
            {
                action = updateTimers();
            }
        }
        else
        {
            // 0x00FFFFFE means no icon; it differs from updateTimers' default and, further down,
            // is what allows a new grab.
            int b = 0x00FFFFFE;
            if( effect != null && !StateInGame.newGame )
            {
                b = effect.tick();
                if( effect.isFadedOut() )
                {
                    effect.dispose();
                    effect = null;
                }
            }
            // Result 2 is handled as confirming a swap with the partner, and result 3 as
            // confirming a move into targetSlot. Both paths dispose the icon and pop the screen
            // state.
            if( b == 2 )
            {
                /*
                 * swap places with the partner building
                 */
                if( partner != null )
                {
                    // Swaps slot ids, clears both footprints, then places each building on the
                    // other's tiles. Both loops use this building's bounds for both buildings,
                    // which only widths were checked to match.
                    int tmp = queuePos;
                    int raw = partner.queuePos;
                    partner.queuePos = tmp;
                    queuePos = raw;
                    int sx = tileX;
                    int sy = tileY;
                    int dx = partner.tileX;
                    int dy = partner.tileY;
                    Vector2 ths = getBounds();
                    for( int ax = 0; ax < ths.x; ax++ )
                    {
                        for( int ay = 0; ay < ths.y; ay++ )
                        {
                            int sx2 = tileX + ax;
                            int sy2 = tileY + ay;
                            int dx2 = partner.tileX + ax;
                            int dy2 = partner.tileY + ay;
                            GameMap.removeSlotAt( sx2, sy2, getType(), false );
                            GameMap.removeSlotAt( dx2, dy2, partner.getType(), false );
                        }
                    }
                    for( int ax = 0; ax < ths.x; ax++ )
                    {
                        for( int ay = 0; ay < ths.y; ay++ )
                        {
                            int sx2 = sx + ax;
                            int sy2 = sy + ay;
                            int dx2 = dx + ax;
                            int dy2 = dy + ay;
                            GameMap.placeSlot( sx2, sy2, partner );
                            GameMap.placeSlot( dx2, dy2, this );
                        }
                    }
                    // Tile coordinates are swapped after the tiles are placed, since the placement
                    // loops use the saved copies sx, sy, dx, dy.
                    tileX = dx;
                    tileY = dy;
                    partner.tileX = sx;
                    partner.tileY = sy;
                    // raw and tmp still hold the pre-swap ids, so the slot this building moves
                    // into gets it as owner and its old slot gets the partner.
                    Obstacle nrd = GameMap.findRideSlotById( raw );
                    Obstacle orig = GameMap.findRideSlotById( tmp );
                    nrd.setOwner( this );
                    orig.setOwner( partner );
                    // Only this building's move is sent; the partner's new slot is not sent here.
                    NetworkMessageManager.getAuthState().moveAttraction( getId(), queuePos );
                }
                effect.dispose();
                effect = null;
                StateInGame.popState();
            }
            else if( b == 3 )
            {
                /*
                 * move into the chosen free slot
                 */
                int tmp = queuePos;
                // Moves into targetSlot only when it differs from the current slot; otherwise only
                // the icon is dismissed.
                int val = targetSlot;
                if( tmp != val )
                {
                    queuePos = val;
                    Vector2 ths = getBounds();
                    for( int ax = 0; ax < ths.x; ax++ )
                    {
                        for( int ay = 0; ay < ths.y; ay++ )
                        {
                            GameMap.removeSlotAt( tileX + ax, tileY + ay, getType(), false );
                        }
                    }
                    Obstacle nrd = GameMap.findRideSlotById( queuePos );
                    Obstacle orig = GameMap.findRideSlotById( tmp );
                    // Same centre-cell arithmetic as loadState; a slot without a centre cell
                    // leaves the tiles and position unchanged.
                    Vector2 cp = nrd.getCenterCell();
                    if( cp != null )
                    {
                        tileX = (int) cp.x;
                        tileY = (int) cp.y;
                        Vector2 s = getBounds();
                        setTilePosition( (int) cp.x - ( (int) s.x >> 1 ), (int) cp.y - ( (int) s.y >> 1 ) );
                        float px = tileX * 32 + ( ( (int) ( s.x ) * 32 ) >> 1 );
                        float py = 0 - ( tileY * 32 + ( ( (int) ( s.y ) * 32 ) >> 1 ) );
                        float pz = 0.1f;
                        setPosition( px, py, pz );
                        nrd.attach( this );
                    }
                    orig.detach();
                    // Tiles are re-placed at tileX and tileY, the new cells when a centre cell was
                    // found, or the old cells otherwise.
                    for( int ax = 0; ax < ths.x; ax++ )
                    {
                        for( int ay = 0; ay < ths.y; ay++ )
                        {
                            GameMap.placeSlot( tileX + ax, tileY + ay, this );
                        }
                    }
                    NetworkMessageManager.getAuthState().moveAttraction( getId(), queuePos );
                    GameMap.connectPathAt( (int) getPosition().x, (int) getPosition().y );
                }
                effect.dispose();
                effect = null;
                StateInGame.popState();
            }
            else
            {
                // The transforms are invalidated each frame so the moving models redraw.
                if( model != null )
                {
                    model.transform.invalidate();
                }
                if( partner != null )
                {
                    partner.model.transform.invalidate();
                }
                /*
                 * pulse the highlight colour back and forth over 1600 ms
                 */
                MaterialNode cycle = highlightMaterial;
                // Triangle wave over 1600 ms: raw rises from 0 to 800 and falls back.
                int raw = Math.abs( (int) FrameClock.now() ) % 1600;
                if( raw > 800 )
                {
                    raw = 1600 - raw;
                }
                // Red runs from 36 to 182 and green from 152 to 255 as raw goes 0 to 800; + binds
                // tighter than <<, so each sum is shifted whole.
                int c = ( raw * 146 / 800 + 36 << 16 ) + ( raw * 103 / 800 + 152 << 8 );
                // Blue runs from 16 to 33 and alpha is forced to 0xFF. Example: raw 400 gives red
                // 109, green 203, blue 24.
                cycle.setColorIndex( raw * 17 / 800 + 16 + c | 0xFF000000 );
                if( state == 20 )
                {
                    StateInGame.engine.tick();
                    // A snap slide from applyState moves this building and any partner with the
                    // same progress. At the end it shows the confirmation icon: slot 2 when a
                    // partner exists, slot 3 otherwise.
                    if( moving )
                    {
                        moveProgress += Main.effectiveDelta / 500f;
                        moveProgress = Math.min( moveProgress, 1 );
                        new Vector3( model.getPosition() );
                        Vector3 c2 = Vector3.lerp( startPos, targetPos, moveProgress );
                        setPosition( c2.x, c2.y, 10 );
                        if( partner != null )
                        {
                            new Vector3( partner.model.getPosition() );
                            c2 = Vector3.lerp( partner.startPos, partner.targetPos, moveProgress );
                            partner.setPosition( c2.x, c2.y, 10 );
                        }
                        if( moveProgress >= 1 )
                        {
                            moving = false;
                            moveProgress = 0;
                            if( effect != null )
                            {
                                effect.dispose();
                            }
                            if( partner != null )
                            {
                                effect = new Button2( false, null, 221, 226, 226, 226, 0, 0 );
                                effect.setPosition( getScreenPosition() );
                                effect.setSlot( 1, 2, 122 );
                            }
                            else
                            {
                                effect = new Button2( false, null, 221, 226, 226, 226, 0, 0 );
                                effect.setPosition( getScreenPosition() );
                                effect.setSlot( 1, 3, 122 );
                            }
                        }
                    }
                    // With no icon showing, a touch closer to the model centre than the footprint
                    // width starts a new drag. Example: width 3 means within 96 units, compared as
                    // 9216 squared.
                    if( b == 0x00FFFFFE )
                    {
                        Vector3 cp = GestureTracker.getPrimaryPoint();
                        boolean active = false;
                        if( cp != null )
                        {
                            Vector3 shifted = new Vector3( cp );
                            Vector2 s = getBounds();
                            shifted.subtract( model.getPosition() );
                            float dv = shifted.lengthSquared();
                            float wi = s.x * 32 * ( s.x * 32 );
                            if( dv < wi )
                            {
                                active = true;
                            }
                        }
                        if( active )
                        {
                            // A new drag cancels a pending swap: the partner slides back to its
                            // own footprint centre in state 22.
                            if( partner != null )
                            {
                                partner.startPos.set( partner.model.getPosition() );
                                Vector2 s = partner.getBounds();
                                partner.targetPos.set( partner.tileX * 32 + ( ( (int) ( s.x ) * 32 ) >> 1 ), 0 - ( partner.tileY * 32 + ( ( (int) ( s.y ) * 32 ) >> 1 ) ), 0.1f );
                                partner.moveProgress = 0;
                                partner.onSelectionChanged( true );
                                if( partner.getState() != 22 )
                                {
                                    partner.savedState = partner.getState();
                                }
                                partner.setPendingState( 22 );
                                partner = null;
                            }
                            // Records the grab point relative to the model so the drag keeps the
                            // building's place under the finger.
                            offset.set( GestureTracker.getPrimaryPoint() );
                            offset.subtract( model.getPosition() );
                            setPendingState( 21 );
                            if( effect != null )
                            {
                                effect.dispose();
                                effect = null;
                            }
                        }
                    }
                }
                else if( state == 21 )
                {
                    // Releasing requests state 20, and applyState then runs the nearest-slot snap
                    // because the state being left is 21.
                    if( !GestureTracker.isTouching() )
                    {
                        setPendingState( 20 );
                    }
                    else
                    {
                        Vector3 cp = GestureTracker.getPrimaryPoint();
                        Vector3 prev = new Vector3( model.getPosition() );
                        // The model follows the finger minus the grab offset, raised to z 10, and
                        // the camera is kept on it.
                        setPosition( cp.x - offset.x, cp.y - offset.y, 10 );
                        prev.set( model.getPosition() );
                        GameMap.keepCameraInView( null );
                        // During a drag any icon that is not held or triggered is removed.
                        if( effect != null && !effect.isHeldOrTriggered() )
                        {
                            effect.dispose();
                            effect = null;
                        }
                    }
                }
            }
        }
        return action;
    }

    /**
     * Draws the icon only in screen state 1 or 20, outside a new game, and only when the
     * building's screen point is inside the view.
     */
    @Override public void refreshView()
    {
        super.refreshView();
        if( effect != null && !StateInGame.newGame )
        {
            if( StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20 )
            {
                Vector2 sp = getScreenPosition();
                if( isInsideView( sp ) )
                {
                    effect.setPosition( sp );
                    effect.render();
                }
            }
        }
    }

    /**
     * Upgradable only when completed, with no time left to run, below variant 3 and with
     * LevelManager.featureFlagA set.
     */
    @Override public boolean canUpgrade()
    {
        return remainingMs == 0 && variant < 3 && LevelManager.featureFlagA && isCompleted();
    }

    /**
     * getNext* and canUpgrade stop at variant 3, so advanceLevel is expected to run only through
     * an allowed upgrade.
     */
    @Override protected final void advanceLevel()
    {
        variant++;
    }

    @Override public void resetView()
    {
        super.resetView();
    }

    /**
     * Leaves move mode's screen state if it is active, then plays the sale sound, frees every
     * footprint tile of this building's type and refreshes its ride slot.
     */
    @Override public void onSold()
    {
        if( StateInGame.getCurrentState() == 20 )
        {
            StateInGame.popState();
        }
        super.onSold();
        onSelectionChanged( true );
        SoundPlayer.playAt( true, 78, model.getPosition() );
        int px = tileX;
        int py = tileY;
        Vector2 s = getBounds();
        for( int ax = 0; ax < (int) s.x; ax++ )
        {
            for( int ay = 0; ay < (int) s.y; ay++ )
            {
                GameMap.removeSlotsAt( px + ax, py + ay, getType() );
            }
        }
        GameMap.refreshRideSlot( queuePos );
    }

    /**
     * Charges upgradeCost in cash, starts construction, sets GameConfig.paused and queues a
     * StartUpgrade request; returns true only then. Example: cost 500 with 320 cash shows a
     * shortfall of 180 and charges nothing. When canUpgrade fails it shows an error instead.
     */
    @Override public final boolean startUpgrade()
    {
        boolean started = false;
        if( canUpgrade() )
        {
            Ride info = (Ride) config;
            if( info.upgradeCost <= LevelManager.getCash( true ) )
            {
                LevelManager.addCashDefault( -info.upgradeCost, false );
                PMiPSP.EventSpentFreeCredits( info.upgradeCost, "Upgrade " + StringTable.lookup( info.nameId ), LevelManager.getLevel() );
                startConstruction();
                GameConfig.paused = true;
                ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                String sid = NetworkMessageManager.getSessionId();
                int buildId = getId();
                AsyncTask2 task = new AsyncTask2();
                UpgradeWorldInstanceAction job = new UpgradeWorldInstanceAction( soap, sid, buildId );
                task.setJob( job );
                NetworkMessageManager.enqueue( "StartUpgrade", task, job );
                started = true;
            }
            else
            {
                DialogManager.createNoticeDialog2( StringTable.lookup( 1507331 ), StringTable.lookup( 1507330 ), new IntBox( info.upgradeCost - LevelManager.getCash( true ) ), 0, true, 86 );
            }
        }
        else
        {
            DialogManager.showGameplayError( StringTable.lookup( 786440 ), StringTable.lookup( 786502 ), null, -1, 0, false );
        }
        return started;
    }
}
