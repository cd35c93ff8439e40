/*
 * Drives the level rating download and parses its reply. Building it with mode 1 cancels any
 * unfinished job of the owner, then launches a rates request in the background scope and stores
 * the new job on the owner. downloadFromMirrors fetches files through the owner's mirror list,
 * parseRateList turns a reply into level entries for the menu, and loadAdSettings reads saved
 * settings lines.
 */
package app.game

import app.scene.MenuScreen
import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

class RateLoader(val owner: NetworkCache, mode: Int) {

	init {
		if (mode == 1) {
			val request = RatesRequest(2, owner, this)
			val job = owner.job
			if (job != null && !job.isCompleted) {
				owner.job?.cancel(null)
			}
			try {
				// If launch throws, the error is only printed and owner.job still refers to the
				// cancelled job.
				owner.job = BackgroundScope.scope.launch { request.invoke() }
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		}
	}

	/**
	 * Unless force is set, an existing file at localPath is returned without any network access.
	 * Otherwise each entry of owner.waiting is tried in order and the first non-null result wins.
	 * Returns null if the list is empty or every fetch fails.
	 */
	suspend fun downloadFromMirrors(remotePath: String, localPath: String, force: Boolean, timeout: Long): File? {
		val file = File(localPath)
		if (!force && file.exists()) {
			owner.app.logger.print("Network_Log", "file $localPath  -already downloaded")
			return file
		}
		owner.waiting.forEach {
			val result = owner.fetchFile(it, remotePath, file, timeout)
			if (result != null) {
				return result
			}
		}
		return null
	}

	fun parseRateList(input: String) {
		if (input.contains("|?!|!|!?|")) {
			// records of three '|'-separated fields follow the marker: number, title, count
			var rest = input.substring(input.indexOf("|?!|!|!?|") + "|?!|!|!?|".length)
			val items = ArrayList<LevelInfo>(11)
			// Each pass takes one number, title, count triple. For a remainder of
			// 3|Forest|2|4|Lake, the first record becomes level 3, title Forest, 2 stars. The
			// second record stops at a break below because it has no closing separator, so level 4
			// is dropped.
			while (rest.contains("|")) {
				val levelNumber = rest.substring(0, rest.indexOf("|"))
				rest = rest.substring(rest.indexOf("|") + 1)
				if (!rest.contains("|")) break
				val levelName = rest.substring(0, rest.indexOf("|"))
				rest = rest.substring(rest.indexOf("|") + 1)
				if (!rest.contains("|")) break
				val stars = rest.substring(0, rest.indexOf("|"))
				rest = (rest.substring(rest.indexOf("|") + 1))
				// A non-numeric number or count ends parsing and keeps the records already added.
				try {
					val level = Integer.parseInt(levelNumber)
					val levelStars = Integer.parseInt(stars)
					var item = LevelInfo()
					item.levelNumber = level
					item.stars = levelStars
					item.title = levelName
					items.add(item)
				} catch (nfe: Exception) {
					break
				}

			}
			// An interrupted thread discards the parsed list; otherwise the current screen must be
			// a MenuScreen or the cast throws.
			if (Thread.currentThread().isInterrupted) return
			owner.app.executor.getScreenHolder().getScreen()
			(owner.app.executor.getScreenHolder().getScreen() as MenuScreen).pendingItems = items
		}
	}

	companion object {

		@JvmStatic
		@Throws(IOException::class)
		fun loadAdSettings(app: GameApplicationSDK16): ArrayList<String> {
			val settings = ArrayList<String>()
			try {
				app.openFileInput("ad_settings.txt").use { stream ->
					InputStreamReader(stream).use { inputStreamReader ->
						BufferedReader(inputStreamReader).use { bufferedReader ->
							var receiveString: String?
							while (true) {
								receiveString = bufferedReader.readLine()
								if (receiveString == null) break
								// Only empty lines are skipped and lines of spaces are kept; a
								// missing file yields an empty list, while other read errors
								// propagate.
								if (!(receiveString.equals("", ignoreCase = true) || receiveString.length == 0)) {
									settings.add(receiveString)
								}
							}
							app.logger.print("Network_Log", "ad_settings.txt read success. ")
						}
					}
				}
			} catch (e: FileNotFoundException) {
				// no settings saved yet
			}

			return settings

		}
	}
}
