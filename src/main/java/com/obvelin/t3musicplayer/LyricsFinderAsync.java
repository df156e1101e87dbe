/*
 * Fetches song lyrics off the main thread by scraping two web pages. onPreExecute notifies the
 * listener first. doInBackground then normalizes the title passed as the first argument, fetches a
 * search page, follows the first result's link and cuts two text blocks out of the returned page.
 * onPostExecute reports the outcome: a null or empty result goes to onFailed, and anything else
 * goes to onSuccess.
 */
package com.obvelin.t3musicplayer;

import android.os.AsyncTask;

import java.net.URLEncoder;

class LyricsFinderAsync extends AsyncTask<String, Void, String>
{

  /**
   * Set once at construction; it is reached only through the three callbacks.
   */
  private final LyricsFinderAsyncListener listener;

  LyricsFinderAsync(LyricsFinderAsyncListener listener)
  {

    this.listener = listener;
  }

  @Override
  protected void onPreExecute()
  {
    listener.onStarted();

    super.onPreExecute();
  }

  @Override
  protected String doInBackground(String... strings)
  {
    try
    {

      // Only the first argument is read. Calling with no arguments throws inside the outer try, so
      // the task returns null.
      String strCurrentSong = strings[0].toLowerCase();

      // Cut off anything from the first bracket on; a missing bracket just keeps the title
      try
      {
        strCurrentSong = strCurrentSong.substring(0, strCurrentSong.indexOf(SharedValues.symParantesisNormalOpen));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      try
      {
        // Runs on the already trimmed text, so the title ends at whichever of the two symbols
        // comes first.
        strCurrentSong = strCurrentSong.substring(0, strCurrentSong.indexOf(SharedValues.symParantesisSquareOpen));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // Each marker becomes a space rather than being deleted, so the words around it stay apart.
      strCurrentSong = strCurrentSong.replace(SharedValues.strFt + SharedValues.symDot, " ");
      strCurrentSong = strCurrentSong.replace(SharedValues.strFeat + SharedValues.symDot, " ");
      strCurrentSong = strCurrentSong.replace(SharedValues.strMinusMark, " ");
      strCurrentSong = strCurrentSong.replace(SharedValues.strLyrics, " ");

      // Encoding keeps spaces and other special characters valid inside the URL path.
      String strEncodedSong = URLEncoder.encode(strCurrentSong, SharedValues.strUTF8);

      // Search page for the cleaned-up title
      String strHtmlContent = HttpUtils.get(SharedValues.str_link_for_lyrics_musixmatch + SharedValues.strSearch + SharedValues.strSlashMark + strEncodedSong);

      if (strHtmlContent != null)
      {
        // A missing marker makes substring throw, which ends up in the catch below
        int index = strHtmlContent.indexOf(SharedValues.strMain + SharedValues.strMinusMark + SharedValues.strPanel);
        strHtmlContent = strHtmlContent.substring(index);

        // First result list item
        index = strHtmlContent.indexOf(SharedValues.symLT + SharedValues.strLi + " " + SharedValues.strClass);
        int index2 = strHtmlContent.indexOf(SharedValues.symLT + SharedValues.strSlashMark + SharedValues.strLi + SharedValues.symGT);
        // Keeps the text from the first list-item start up to the first closing tag. If the
        // closing tag comes earlier or is missing, substring throws and the task fails.
        strHtmlContent = strHtmlContent.substring(index, index2);

        if (!strHtmlContent.equals(""))
        {
          // Extract the link of the first result
          strHtmlContent = strHtmlContent.substring(strHtmlContent.indexOf(SharedValues.strHref + SharedValues.strEquationMark));
          strHtmlContent = strHtmlContent.substring(6);
          // Skips one character and stops at the next quote mark, leaving a relative link that is
          // appended to the base address.
          strHtmlContent = strHtmlContent.substring(1, strHtmlContent.indexOf(SharedValues.strQuoteMark));
          // Post the data
          strHtmlContent = HttpUtils.post(SharedValues.str_link_for_lyrics_musixmatch + strHtmlContent, null);

          if (strHtmlContent != null && !strHtmlContent.equals(""))
          {
            // Now extract the lyrics from this HTML
            String strLyrics = "";
            // Each block is found by locating the marker, moving past the next tag end and taking
            // text up to the next tag start.
            strHtmlContent = strHtmlContent.substring(strHtmlContent.indexOf(SharedValues.strMxm_lyrics__content));
            strHtmlContent = strHtmlContent.substring(strHtmlContent.indexOf(SharedValues.symGT) + 1);
            strLyrics += strHtmlContent.substring(0, strHtmlContent.indexOf(SharedValues.symLT)) + "\n";
            // The search runs on the remaining text, so it finds the second occurrence of the
            // marker rather than the first.
            strHtmlContent = strHtmlContent.substring(strHtmlContent.indexOf(SharedValues.strMxm_lyrics__content));
            strHtmlContent = strHtmlContent.substring(strHtmlContent.indexOf(SharedValues.symGT) + 1);
            strLyrics += strHtmlContent.substring(0, strHtmlContent.indexOf(SharedValues.symLT));
            strLyrics += "\n\n";
            return (strLyrics);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Reached when any step threw, or when either fetch gave null or empty.
    return (null);
  }

  @Override
  protected void onPostExecute(String s)
  {
    // A null result and an empty string are both reported as failure.
    if (s == null || s.length() == 0)
    {
      listener.onFailed();
    }
    else
    {
      listener.onSuccess(s);
    }

    super.onPostExecute(s);
  }

  interface LyricsFinderAsyncListener
  {

    void onStarted();

    void onSuccess(String s);

    void onFailed();
  }
}
