/**
 * Polls the network on a thread started by the constructor. While worker still refers to that
 * thread it calls NetworkClient.readFrom, clears worker once that returns false, waits up to 100
 * ms and yields; exceptions are printed without ending the loop, and close2 runs afterwards.
 */
final class ReceiverThread implements Runnable
{
    public final void run()
    {
        final Thread currentThread = Thread.currentThread();
        while (this.worker == currentThread)
        {
            try
            {
                if (!NetworkClient.readFrom(this.client))
                    this.worker = null;
                synchronized(this)
				{
					this.wait(100L);
				}

                Thread.yield();
            }
             catch (Exception ex){ ex.printStackTrace(); }
        }
        NetworkClient.getInstance().close2();
    }
    
    private final NetworkClient client;
    Thread worker;
    
    ReceiverThread(final NetworkClient client)
    {
        this.client = client;
        this.worker = new Thread(this);
        this.worker.start();
    }
}
