package ac.soundboard;

import ac.soundboard.handlers.DispatchRunnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * A small flying game: a tap lifts the player, obstacles scroll past and each one passed scores a
 * point. A crash ends the round and locks input for a moment; the next tap starts a new round.
 */
public class LLand extends View
{
	public static final float GRAVITY = 1800, LIFT = -700, SPEED = 300, GAP = 0.4f, WIDTH = 0.15f;
	
	public final Bitmap player;
	public final Paint paint = new Paint();
	public final Random random = new Random();
	public final ArrayList<RectF> obstacles = new ArrayList<>();
	public final RectF playerBounds = new RectF();
	public float playerY, velocity, size, untilNext;
	public int score;
	public boolean playing, locked;
	
	public LLand(Context context, Bitmap player)
	{
		super(context);
		this.player = player;
		paint.setTextSize(64);
	}
	
	/**
	 * Moves everything on by deltaTime milliseconds and checks for a crash.
	 */
	public static void tick(LLand land, long totalTime, long deltaTime)
	{
		if (!land.playing || land.getHeight() == 0) return;
		float dt = deltaTime / 1000f;
		land.velocity += GRAVITY * dt;
		land.playerY += land.velocity * dt;
		land.untilNext -= SPEED * dt;
		if (land.untilNext <= 0)
		{
			float gapTop = land.random.nextFloat() * land.getHeight() * (1 - GAP);
			float left = land.getWidth(), right = left + land.getWidth() * WIDTH;
			land.obstacles.add(new RectF(left, 0, right, gapTop));
			land.obstacles.add(new RectF(left, gapTop + land.getHeight() * GAP, right, land.getHeight()));
			land.untilNext = land.getWidth() * 0.6f;
		}
		land.playerBounds.set(land.size, land.playerY, land.size * 2, land.playerY + land.size);
		boolean crashed = land.playerY < 0 || land.playerY + land.size > land.getHeight();
		for (int i = land.obstacles.size() - 1; i >= 0; i--)
		{
			RectF obstacle = land.obstacles.get(i);
			boolean ahead = obstacle.right >= land.size;
			obstacle.offset(-SPEED * dt, 0);
			// Obstacles come in pairs, so each pair that the player passes counts once.
			if (ahead && obstacle.right < land.size && obstacle.top == 0) land.score++;
			if (RectF.intersects(obstacle, land.playerBounds)) crashed = true;
			if (obstacle.right < 0) land.obstacles.remove(i);
		}
		if (crashed)
		{
			land.playing = false;
			land.locked = true;
			land.postDelayed(new DispatchRunnable(land, 0), 1000);
		}
		land.invalidate();
	}
	
	public final void start()
	{
		size = getHeight() / 12f;
		playerY = (getHeight() - size) / 2;
		velocity = 0;
		score = 0;
		untilNext = 0;
		obstacles.clear();
		playerBounds.set(size, playerY, size * 2, playerY + size);
		playing = true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Shows the player in place before the first tap.
		start();
		playing = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_DOWN || locked) return true;
		if (!playing) start();
		velocity = LIFT;
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.rgb(129, 212, 250));
		paint.setColor(Color.rgb(56, 142, 60));
		for (RectF obstacle : obstacles) canvas.drawRect(obstacle, paint);
		if (player != null) canvas.drawBitmap(player, null, playerBounds, null);
		else
		{
			paint.setColor(Color.rgb(255, 152, 0));
			canvas.drawOval(playerBounds, paint);
		}
		paint.setColor(Color.BLACK);
		canvas.drawText(String.valueOf(score), getWidth() / 2f, 96, paint);
	}
}
